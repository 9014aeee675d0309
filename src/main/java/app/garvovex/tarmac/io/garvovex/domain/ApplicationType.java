/*
 * Database record pairing an integer id, the primary key, with a name. The no-argument constructor
 * hooks a proxy instance into its database context. The public getters read through the realmGet$
 * accessors so a proxy can serve stored values instead of the plain fields.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ApplicationTypeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ApplicationType extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_ApplicationTypeRealmProxyInterface {

    public ApplicationType() {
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
