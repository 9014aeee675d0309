// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

/**
 * The accessors Realm's generated proxy of ChemicalFixedProduct overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_ChemicalFixedProductRealmProxyInterface {

    String realmGet$chemicalName();
    int realmGet$id();
    String realmGet$maxPressBAR();
    String realmGet$maxPressPSI();
    String realmGet$minPressBAR();
    String realmGet$minPressPSI();
    String realmGet$productFastCapPartNumber();
    void realmSet$chemicalName(String chemicalName);
    void realmSet$id(int id);
    void realmSet$maxPressBAR(String maxPressBAR);
    void realmSet$maxPressPSI(String maxPressPSI);
    void realmSet$minPressBAR(String minPressBAR);
    void realmSet$minPressPSI(String minPressPSI);
    void realmSet$productFastCapPartNumber(String productFastCapPartNumber);
}
