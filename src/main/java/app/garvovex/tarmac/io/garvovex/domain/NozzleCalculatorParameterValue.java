/*
 * Realm-stored choice for one nozzle calculator parameter: a label, a value kept as text, links to
 * its measurement unit and parameter, and a flag marking the default choice.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NozzleCalculatorParameterValue extends RealmObject {

    @PrimaryKey
    private int id;

    private String label;

    /**
     * Stored as a string; the Parameter constructor parses it into a BigDecimal through
     * BigDecimalUtils.
     */
    private String value;

    private boolean defaultValue;

    private MeasurementUnit unit;

    private NozzleParameter parameter;

    //region Getters and setters

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public NozzleParameter getParameter() {
        return parameter;
    }

    public MeasurementUnit getMeasurementUnit() {
        return unit;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    //endregion
}
