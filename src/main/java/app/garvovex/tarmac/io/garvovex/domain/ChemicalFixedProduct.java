/*
 * Realm record for a fixed chemical product whose pressure limits are stored as text, once in PSI
 * and once in BAR. Callers read the limits through getMinPressure and getMaxPressure. Both return
 * null until loadFixedProductDetails has parsed the pair that matches the chosen measurement unit
 * into them.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ChemicalFixedProductRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.tarmac.commons.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class ChemicalFixedProduct extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_ChemicalFixedProductRealmProxyInterface {

    @PrimaryKey
    private int id;

    private String chemicalName;

    private String productFastCapPartNumber;

    private String minPressPSI;

    private String maxPressPSI;

    private String minPressBAR;

    private String maxPressBAR;

    /**
     * Not persisted by Realm and set only by loadFixedProductDetails. A freshly loaded record
     * therefore reports null here, and calling that method again with another unit overwrites both
     * values.
     */
    @Ignore
    private BigDecimal minPressure;

    @Ignore
    private BigDecimal maxPressure;

    /**
     * Realm needs a no-argument constructor; the proxy check injects the database context when the
     * instance is a managed subclass.
     */
    public ChemicalFixedProduct() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Fields are set through the realmSet$ methods rather than directly, so on a proxy subclass
     * the values reach the Realm accessors. minPressure and maxPressure are left unset here.
     */
    public ChemicalFixedProduct(int id, String genericName, String chemicalName,
                                String productFastCapPartNumber, String minPressPSI, String maxPressPSI,
                                String minPressBAR, String maxPressBAR) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$chemicalName(chemicalName);
        realmSet$productFastCapPartNumber(productFastCapPartNumber);
        realmSet$minPressPSI(minPressPSI);
        realmSet$maxPressPSI(maxPressPSI);
        realmSet$minPressBAR(minPressBAR);
        realmSet$maxPressBAR(maxPressBAR);
    }

    public int getId() {
        return realmGet$id();
    }

    public String getProductFastCapPartNumber() {
        return realmGet$productFastCapPartNumber();
    }

    public BigDecimal getMinPressure() {
        return minPressure;
    }

    public BigDecimal getMaxPressure() {
        return maxPressure;
    }

    // measurement unit 3 uses the BAR values, any other unit the PSI values
    public void loadFixedProductDetails(int measurementUnit) {
        // Both limits are always taken from the same unit pair, so min and max stay comparable
        // with each other, and both are replaced on every call.
        if (measurementUnit == MeasurementUnit.LITRES_PER_HA_ID) {
            minPressure = BigDecimalUtils.fromString(realmGet$minPressBAR());
            maxPressure = BigDecimalUtils.fromString(realmGet$maxPressBAR());
        } else {
            minPressure = BigDecimalUtils.fromString(realmGet$minPressPSI());
            maxPressure = BigDecimalUtils.fromString(realmGet$maxPressPSI());
        }
    }

    @Override
    public String realmGet$chemicalName() {
        return chemicalName;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$maxPressBAR() {
        return maxPressBAR;
    }

    @Override
    public String realmGet$maxPressPSI() {
        return maxPressPSI;
    }

    @Override
    public String realmGet$minPressBAR() {
        return minPressBAR;
    }

    @Override
    public String realmGet$minPressPSI() {
        return minPressPSI;
    }

    @Override
    public String realmGet$productFastCapPartNumber() {
        return productFastCapPartNumber;
    }

    @Override
    public void realmSet$chemicalName(String chemicalName) {
        this.chemicalName = chemicalName;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$maxPressBAR(String maxPressBAR) {
        this.maxPressBAR = maxPressBAR;
    }

    @Override
    public void realmSet$maxPressPSI(String maxPressPSI) {
        this.maxPressPSI = maxPressPSI;
    }

    @Override
    public void realmSet$minPressBAR(String minPressBAR) {
        this.minPressBAR = minPressBAR;
    }

    @Override
    public void realmSet$minPressPSI(String minPressPSI) {
        this.minPressPSI = minPressPSI;
    }

    @Override
    public void realmSet$productFastCapPartNumber(String productFastCapPartNumber) {
        this.productFastCapPartNumber = productFastCapPartNumber;
    }
}
