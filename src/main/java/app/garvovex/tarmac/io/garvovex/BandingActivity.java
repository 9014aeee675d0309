/*
 * Sets the application type of the shared filter screen to banding.
 */
package app.garvovex.tarmac.io.garvovex;

import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;

public class BandingActivity extends BaseApplicationTypeActivity {
	@Override
	protected int getApplicationTypeId () {
		return RealmConstants.APPLICATION_TYPE_BANDING;
	}
}
