/*
 * Initialises Realm when the process starts and sets as default a database whose name ends in the
 * build's suffix.
 */
package app.garvovex.tarmac.io.garvovex;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens Realm before any screen queries it.
 */
public class GarvovexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        // Realm.init must come first, because the configuration builder needs it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("garvovex" + BuildConfig.REALM_DB_NAME_SUFFIX).build());
    }
}
