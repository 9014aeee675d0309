package app.garvovex.tarmac.io.garvovex.domain;

import app.garvovex.tarmac.io.garvovex.FormatUtils;

import java.math.BigDecimal;

import org.parceler.Parcel;

/**
 * List of parameters value for nozzle calculator tool
 */
@Parcel(Parcel.Serialization.BEAN)
public class ParameterValue {

    private BigDecimal value;

    private String label;

    //region Constructors

    public ParameterValue() {
        //Required empty constructor
    }

    /**
     * The value stays null here. toString then shows the label.
     */
    public ParameterValue(String label) {
        this.label = label;
    }

    public ParameterValue(String label, BigDecimal value) {
        this.label = label;
        this.value = value;
    }

    //endregion

    //region Getters and setters

    public BigDecimal getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    //endregion

    @Override
    public String toString() {
        // Prefers the label. Entries without one display their formatted numeric value instead.
        return label != null ? label : FormatUtils.formatDecimalValue(value);
    }

    //region Setters

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    //endregion
}
