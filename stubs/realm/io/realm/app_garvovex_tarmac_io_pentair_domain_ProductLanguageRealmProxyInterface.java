// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import app.garvovex.tarmac.io.garvovex.domain.Language;
import app.garvovex.tarmac.io.garvovex.domain.Product;

/**
 * The accessors Realm's generated proxy of ProductLanguage overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_ProductLanguageRealmProxyInterface {

    String realmGet$bodyMaterial();
    String realmGet$commonUse();
    String realmGet$configuration();
    String realmGet$contact();
    String realmGet$driftControl();
    int realmGet$id();
    Language realmGet$language();
    String realmGet$orificeMaterial();
    String realmGet$pattern();
    Product realmGet$product();
    String realmGet$systemic();
    String realmGet$technology();
    void realmSet$bodyMaterial(String bodyMaterial);
    void realmSet$commonUse(String commonUse);
    void realmSet$configuration(String configuration);
    void realmSet$contact(String contact);
    void realmSet$driftControl(String driftControl);
    void realmSet$id(int id);
    void realmSet$language(Language language);
    void realmSet$orificeMaterial(String orificeMaterial);
    void realmSet$pattern(String pattern);
    void realmSet$product(Product product);
    void realmSet$systemic(String systemic);
    void realmSet$technology(String technology);
}
