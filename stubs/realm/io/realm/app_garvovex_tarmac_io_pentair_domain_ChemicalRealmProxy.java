// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import app.garvovex.tarmac.io.garvovex.domain.Chemical;

import io.realm.internal.RealmObjectProxy;

/**
 * Realm's generated proxy of Chemical, named only as a class literal in its @Parcel annotation.
 */
public class app_garvovex_tarmac_io_pentair_domain_ChemicalRealmProxy extends Chemical
        implements RealmObjectProxy, app_garvovex_tarmac_io_pentair_domain_ChemicalRealmProxyInterface {

    @Override
    public void realm$injectObjectContext() {
    }
}
