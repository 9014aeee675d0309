package app.garvovex.tarmac.io.garvovex;

/**
 * Application type 4. The base class adds a flow-sorted boom tip reference filter.
 */
public class BoomXtenderActivity extends BaseApplicationTypeActivity {
	@Override
	protected int getApplicationTypeId () {
		return 4;
	}
}
