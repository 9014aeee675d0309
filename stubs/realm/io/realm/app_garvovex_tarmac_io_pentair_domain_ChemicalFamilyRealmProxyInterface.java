// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

/**
 * The accessors Realm's generated proxy of ChemicalFamily overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_ChemicalFamilyRealmProxyInterface {

    String realmGet$code();
    int realmGet$id();
    String realmGet$image();
    String realmGet$name();
    RealmList realmGet$regionRankings();
    void realmSet$code(String code);
    void realmSet$id(int id);
    void realmSet$image(String image);
    void realmSet$name(String name);
    void realmSet$regionRankings(RealmList regionRankings);
}
