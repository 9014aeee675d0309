/*
 * Database record of a company with an integer primary key and a name. toString returns the name,
 * so the object can be shown directly anywhere toString is used for display. The getters read
 * through the realmGet$ accessors so a proxy can serve stored values.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ChemicalCompanyRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ChemicalCompany extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_ChemicalCompanyRealmProxyInterface {

    public ChemicalCompany() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    @PrimaryKey
    private int id;

    private String name;

    /**
     * There is no fallback, so a company without a name gives null.
     */
    @Override
    public String toString() {
        return realmGet$name();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

}
