/*
 * Database record for one tip size and its reference flow, stored as strings in two units.
 * getReferenceFlow and getReferenceFlowLabel take a unit id and use the litres column when it
 * equals MeasurementUnit.LITRES_PER_HA_ID, and the gallons column otherwise. Each call converts
 * the stored string to a BigDecimal through BigDecimalUtils.fromString. The getters read through
 * the realmGet$ accessors so a proxy instance can serve stored values.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_BoomTipReferenceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.tarmac.commons.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class BoomTipReference extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_BoomTipReferenceRealmProxyInterface {

    public BoomTipReference() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public String getTipSize() {
        return realmGet$tipSize();
    }

    @PrimaryKey
    private int id;

    private String tipSize;

    public BigDecimal getReferenceFlowGPM() {
        return BigDecimalUtils.fromString(realmGet$referenceFlowGPM());
    }

    public BigDecimal getReferenceFlowLPM() {
        return BigDecimalUtils.fromString(realmGet$referenceFlowLPM());
    }

    private String referenceFlowGPM;

    private String referenceFlowLPM;

    // Unit 3 is liters per minute; any other unit uses gallons per minute
    public String getReferenceFlowLabel(int flowUnit){

        // Joins tip size and flow, so tip size "02" with a gallons flow that prints as 0.2 gives
        // "02 (0.2 gpm)".
        return flowUnit == MeasurementUnit.LITRES_PER_HA_ID ? String.format("%s (%s lpm)", realmGet$tipSize(), getReferenceFlowLPM())
                : String.format("%s (%s gpm)", realmGet$tipSize(), getReferenceFlowGPM());

    }

    public BigDecimal getReferenceFlow(int flowUnit){

        // Uses the same unit test as the label, so a label and the number behind it always come
        // from the same column.
        return flowUnit == MeasurementUnit.LITRES_PER_HA_ID ? getReferenceFlowLPM() : getReferenceFlowGPM();

    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$referenceFlowGPM() {
        return referenceFlowGPM;
    }

    @Override
    public String realmGet$referenceFlowLPM() {
        return referenceFlowLPM;
    }

    @Override
    public String realmGet$tipSize() {
        return tipSize;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$referenceFlowGPM(String referenceFlowGPM) {
        this.referenceFlowGPM = referenceFlowGPM;
    }

    @Override
    public void realmSet$referenceFlowLPM(String referenceFlowLPM) {
        this.referenceFlowLPM = referenceFlowLPM;
    }

    @Override
    public void realmSet$tipSize(String tipSize) {
        this.tipSize = tipSize;
    }

}
