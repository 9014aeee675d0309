// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

/**
 * The accessors Realm's generated proxy of ChemicalType overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_ChemicalTypeRealmProxyInterface {

    int realmGet$id();
    String realmGet$type();
    void realmSet$id(int id);
    void realmSet$type(String type);
}
