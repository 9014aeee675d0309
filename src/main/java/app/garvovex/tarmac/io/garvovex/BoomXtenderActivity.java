/*
 * Sets the application type of the shared filter screen to BoomXtender.
 */
package app.garvovex.tarmac.io.garvovex;

import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;

public class BoomXtenderActivity extends BaseApplicationTypeActivity {
	@Override
	protected int getApplicationTypeId () {
		return RealmConstants.APPLICATION_TYPE_BOOMXTENDER;
	}
}
