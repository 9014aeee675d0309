// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

/**
 * The accessors Realm's generated proxy of DropletSize overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_DropletSizeRealmProxyInterface {

    int realmGet$id();
    String realmGet$size();
    void realmSet$id(int id);
    void realmSet$size(String size);
}
