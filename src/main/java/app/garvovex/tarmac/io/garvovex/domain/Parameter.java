/*
 * Holds one nozzle calculator parameter: its name, an optional default value and a list of
 * labelled values. One constructor builds it from stored NozzleCalculatorParameterValue rows,
 * parsing each text value and sorting the list in ascending order. The other builds it from
 * BoomTipReference flows for a given unit id, keeps query order and sets no default. The bean
 * getters and setters let Parameter$$Parcelable write and rebuild it field by field.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmResults;
import io.tarmac.commons.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcel;

/**
 * List of parameters for nozzle calculator
 */
@Parcel(Parcel.Serialization.BEAN)
public class Parameter {

    private String parameter;

    private BigDecimal defaultValue;

    private List<ParameterValue> values;

    //region Constructors

    public Parameter() {
        //Required empty constructor
    }

    public Parameter(String parameter, RealmResults<NozzleCalculatorParameterValue> values) {
        this.parameter = parameter;
        // Uses the first row flagged as default; if no row is flagged, defaultValue stays null.
        NozzleCalculatorParameterValue defaultValue = values.where().equalTo("defaultValue", true).findFirst();
        this.defaultValue = defaultValue != null ? BigDecimalUtils.fromString(defaultValue.getValue()) : null;
        this.values = new ArrayList<>();

        for (NozzleCalculatorParameterValue value : values) {
            this.values.add(new ParameterValue(value.getLabel(), BigDecimalUtils.fromString(value.getValue())));
        }

        //Sort values
        Collections.sort(this.values, new Comparator<ParameterValue>() {
            // Orders values numerically, so 0.8, 0.25, 1.5 become 0.25, 0.8, 1.5; a null value
            // throws NullPointerException during the sort.
            @Override
            public int compare(ParameterValue lhs, ParameterValue rhs) {
                return lhs.getValue().compareTo(rhs.getValue());
            }
        });
    }

    /**
     * Leaves defaultValue null and does not sort; each entry takes the reference's label and flow
     * for the given measurement unit id.
     */
    public Parameter(String parameter, RealmResults<BoomTipReference> references, int measurementUnitId) {
        this.parameter = parameter;
        values = new ArrayList<>();

        for (BoomTipReference reference : references) {
            values.add(new ParameterValue(reference.getReferenceFlowLabel(measurementUnitId), reference.getReferenceFlow(measurementUnitId)));
        }
    }

    //endregion

    //region Getters and setters

    public String getParameter() {
        return parameter;
    }

    public BigDecimal getDefaultValue() {
        return defaultValue;
    }

    public List<ParameterValue> getValues() {
        return values;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setDefaultValue(BigDecimal defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setValues(List<ParameterValue> values) {
        this.values = values;
    }

    //endregion

    //region Utils

    public boolean isManualInput() {
        // Both checks match the parameter name exactly and throw NullPointerException if it is
        // null, as it is right after the empty constructor.
        return parameter.equals("applicationRate");
    }

    public boolean isNoViewNeeded() {
        return parameter.equals("doubleNozzle");
    }

    //endregion
}
