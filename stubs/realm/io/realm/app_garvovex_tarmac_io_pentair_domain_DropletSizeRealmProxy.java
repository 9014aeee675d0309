// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import app.garvovex.tarmac.io.garvovex.domain.DropletSize;

import io.realm.internal.RealmObjectProxy;

/**
 * Realm's generated proxy of DropletSize, named only as a class literal in its @Parcel annotation.
 */
public class app_garvovex_tarmac_io_pentair_domain_DropletSizeRealmProxy extends DropletSize
        implements RealmObjectProxy, app_garvovex_tarmac_io_pentair_domain_DropletSizeRealmProxyInterface {

    @Override
    public void realm$injectObjectContext() {
    }
}
