// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

/**
 * The accessors Realm's generated proxy of BoomTipReference overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_BoomTipReferenceRealmProxyInterface {

    int realmGet$id();
    String realmGet$referenceFlowGPM();
    String realmGet$referenceFlowLPM();
    String realmGet$tipSize();
    void realmSet$id(int id);
    void realmSet$referenceFlowGPM(String referenceFlowGPM);
    void realmSet$referenceFlowLPM(String referenceFlowLPM);
    void realmSet$tipSize(String tipSize);
}
