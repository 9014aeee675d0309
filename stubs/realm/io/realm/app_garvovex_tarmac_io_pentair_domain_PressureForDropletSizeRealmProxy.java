// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import app.garvovex.tarmac.io.garvovex.domain.PressureForDropletSize;

import io.realm.internal.RealmObjectProxy;

/**
 * Realm's generated proxy of PressureForDropletSize, named only as a class literal in its @Parcel annotation.
 */
public class app_garvovex_tarmac_io_pentair_domain_PressureForDropletSizeRealmProxy extends PressureForDropletSize
        implements RealmObjectProxy, app_garvovex_tarmac_io_pentair_domain_PressureForDropletSizeRealmProxyInterface {

    @Override
    public void realm$injectObjectContext() {
    }
}
