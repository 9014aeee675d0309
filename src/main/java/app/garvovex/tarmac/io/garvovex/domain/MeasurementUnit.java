/*
 * Realm-stored measurement unit with an int primary key, a label and a name; equality and hashing
 * follow the id alone, its text form is the label, and three constants hold fixed unit ids.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MeasurementUnit extends RealmObject {

    @PrimaryKey
    private int id;

    private String label;

    private String name;


    public static final int GAL_ID = 2;
    public static final int GPA_ID = 1;
    public static final int LITRES_PER_HA_ID = 3;

    //region Constructors

    public MeasurementUnit() {
    }

    /**
     * Sets only the id and label, so getName() returns null on a unit built this way.
     */
    public MeasurementUnit(int id, String label) {
        this.id = id;
        this.label = label;
    }

    //endregion


    //region Getters and setters

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    //endregion


    @Override
    public String toString() {
        return label;
    }

    /**
     * Units are equal when their ids match; label and name play no part, and a non-MeasurementUnit
     * argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MeasurementUnit))
            return false;

        MeasurementUnit u = (MeasurementUnit)o;

        return (u.getId() == id);
    }

    @Override
    public int hashCode() {
        return Integer.valueOf(id).hashCode();
    }

}
