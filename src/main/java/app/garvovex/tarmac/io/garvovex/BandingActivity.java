package app.garvovex.tarmac.io.garvovex;

/**
 * Application type 2. This id selects the nozzle parameters loaded by the base class.
 */
public class BandingActivity extends BaseApplicationTypeActivity {
	@Override
	protected int getApplicationTypeId () {
		return 2;
	}
}
