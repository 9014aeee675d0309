package app.garvovex.tarmac.io.garvovex;

/**
 * Automatic generated BuildConfig class for convenience access from java to configuration.
 *
 */
public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
	public static final String APPLICATION_ID = "app.garvovex.tarmac.io.garvovex";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "productionServer";
	public static final int VERSION_CODE = 66;
	public static final String VERSION_NAME = "v3.1.16";
	// Fields from the variant
	public static final String REALM_DB_NAME_SUFFIX = ".database.realm";
	public static final String API_PATH = "http://backend.example/api/";
	public static final boolean BLE_ENABLED = true;
}
