package app.garvovex.tarmac.io.garvovex;

/**
 * Application type 3. Its nozzle parameters come from RealmConstants.
 */
public class BoomlessActivity extends BaseApplicationTypeActivity {
	@Override
	protected int getApplicationTypeId () {
		return 3;
	}
}
