/*
 * Realm-stored language with an int primary key, a name and a code; equality and hashing depend
 * only on the id, and its text form is the name.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Language extends RealmObject {

    @PrimaryKey
    private int id;

    private String name;

    private String code;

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

    public String getCode() {
        return code;
    }

    //endregion


    @Override
    public String toString() {
        return name;
    }

    /**
     * Two languages with the same id are equal even if their names or codes differ; a non-Language
     * argument, null included, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Language))
            return false;

        Language l = (Language)o;

        return (l.getId() == id);
    }

    @Override
    public int hashCode() {
        return Integer.valueOf(id).hashCode();
    }

}
