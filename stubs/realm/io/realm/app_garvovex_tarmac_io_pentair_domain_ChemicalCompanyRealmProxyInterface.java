// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

/**
 * The accessors Realm's generated proxy of ChemicalCompany overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_ChemicalCompanyRealmProxyInterface {

    int realmGet$id();
    String realmGet$name();
    void realmSet$id(int id);
    void realmSet$name(String name);
}
