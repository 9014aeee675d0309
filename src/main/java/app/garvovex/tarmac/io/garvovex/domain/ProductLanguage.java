/*
 * A Realm entity holding one product's text attributes in one language, such as common use, drift
 * control, materials and configuration. It is keyed by an int primary key and links to a Product
 * and a Language. Each public getter reads through its realmGet$ accessor rather than the field,
 * so a managed proxy serves values from the database. getProductDetailed hands this record and a
 * measurement unit id to the linked product's loadProductDetails and returns that product.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ProductLanguageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ProductLanguage extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_ProductLanguageRealmProxyInterface {

    /**
     * Primary key, unique among ProductLanguage objects stored in one Realm.
     */
    @PrimaryKey
    private int id;
    /**
     * getProductDetailed dereferences this link, so it must not be null when that method is
     * called.
     */
    private Product product;
    private String commonUse;
    private String driftControl;
    private String contact;
    /**
     * The language these texts are written in.
     */
    private Language language;
    private String technology;
    private String pattern;
    private String systemic;
    private String bodyMaterial;
    private String orificeMaterial;
    private String configuration;

    /**
     * A Realm proxy instance gets its object context injected as it is built; a plain instance
     * skips this.
     */
    public ProductLanguage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each getter below goes through realmGet$ so that overriding proxies return stored data.
     */
    public int getId() {
        return realmGet$id();
    }

    public String getCommonUse() {
        return realmGet$commonUse();
    }

    public String getDriftControl() {
        return realmGet$driftControl();
    }

    public String getContact() {
        return realmGet$contact();
    }

    public String getSystemic() {
        return realmGet$systemic();
    }

    public String getPattern() {
        return realmGet$pattern();
    }

    public String getTechnology() {
        return realmGet$technology();
    }

    public String getBodyMaterial() {
        return realmGet$bodyMaterial();
    }

    public String getOrificeMaterial() {
        return realmGet$orificeMaterial();
    }

    public String getConfiguration() {
        return realmGet$configuration();
    }

    public Product getProduct() {
        return realmGet$product();
    }

    public Language getLanguage() {
        return realmGet$language();
    }

    /**
     * Calls loadProductDetails on the linked product with this record and the unit id, then
     * returns the same product object it called. A null product link throws NullPointerException
     * before anything is loaded.
     */
    public Product getProductDetailed(int measurementUnitId) {
        Product product = getProduct();
        product.loadProductDetails(this, measurementUnitId);
        return product;
    }

    /**
     * The realmGet$ and realmSet$ methods implement the proxy interface; a Realm proxy subclass
     * overrides them to read and write stored values.
     */
    @Override
    public String realmGet$bodyMaterial() {
        return bodyMaterial;
    }

    @Override
    public String realmGet$commonUse() {
        return commonUse;
    }

    @Override
    public String realmGet$configuration() {
        return configuration;
    }

    @Override
    public String realmGet$contact() {
        return contact;
    }

    @Override
    public String realmGet$driftControl() {
        return driftControl;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public Language realmGet$language() {
        return language;
    }

    @Override
    public String realmGet$orificeMaterial() {
        return orificeMaterial;
    }

    @Override
    public String realmGet$pattern() {
        return pattern;
    }

    @Override
    public Product realmGet$product() {
        return product;
    }

    @Override
    public String realmGet$systemic() {
        return systemic;
    }

    @Override
    public String realmGet$technology() {
        return technology;
    }

    @Override
    public void realmSet$bodyMaterial(String bodyMaterial) {
        this.bodyMaterial = bodyMaterial;
    }

    @Override
    public void realmSet$commonUse(String commonUse) {
        this.commonUse = commonUse;
    }

    @Override
    public void realmSet$configuration(String configuration) {
        this.configuration = configuration;
    }

    @Override
    public void realmSet$contact(String contact) {
        this.contact = contact;
    }

    @Override
    public void realmSet$driftControl(String driftControl) {
        this.driftControl = driftControl;
    }

    /**
     * Sets the primary key field.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$language(Language language) {
        this.language = language;
    }

    @Override
    public void realmSet$orificeMaterial(String orificeMaterial) {
        this.orificeMaterial = orificeMaterial;
    }

    @Override
    public void realmSet$pattern(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public void realmSet$product(Product product) {
        this.product = product;
    }

    @Override
    public void realmSet$systemic(String systemic) {
        this.systemic = systemic;
    }

    @Override
    public void realmSet$technology(String technology) {
        this.technology = technology;
    }
}
