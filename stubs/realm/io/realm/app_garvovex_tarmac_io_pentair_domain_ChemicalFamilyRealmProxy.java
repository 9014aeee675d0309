// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily;

import io.realm.internal.RealmObjectProxy;

/**
 * Realm's generated proxy of ChemicalFamily, named only as a class literal in its @Parcel annotation.
 */
public class app_garvovex_tarmac_io_pentair_domain_ChemicalFamilyRealmProxy extends ChemicalFamily
        implements RealmObjectProxy, app_garvovex_tarmac_io_pentair_domain_ChemicalFamilyRealmProxyInterface {

    @Override
    public void realm$injectObjectContext() {
    }
}
