/*
 * Realm lookup record pairing a numeric id with a chemical type label; its accessors go through
 * realmGet$ so a proxy subclass can serve them from the database.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ChemicalTypeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ChemicalType extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_ChemicalTypeRealmProxyInterface {
    @PrimaryKey
    private int id;
    private String type;

    public ChemicalType() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getType() {
        return realmGet$type();
    }

    public int getId() {
        return realmGet$id();
    }


    /**
     * Returning the label lets the object print as its type text wherever it is turned into a
     * string.
     */
    @Override
    public String toString() {
        return realmGet$type();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
