/*
 * A Realm entity for a region with an int primary key and a name, parcelable through Parceler,
 * which also accepts its Realm proxy class. Equality and hashing use the id alone.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_RegionRealmProxy;
import io.realm.app_garvovex_tarmac_io_pentair_domain_RegionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN, implementations = app_garvovex_tarmac_io_pentair_domain_RegionRealmProxy.class, analyze = {Region.class})
public class Region extends RealmObject implements app_garvovex_tarmac_io_pentair_domain_RegionRealmProxyInterface {

    @PrimaryKey
    private int id;
    private String name;

    // A Realm proxy instance gets its object context injected as it is built.
    public Region() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // Used by Region$$Parcelable.read, which restores only the id.
    public void setId(int id) {
        realmSet$id(id);
    }

    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    // Returns the name, so it is null when no name was set, as for a region rebuilt from a parcel.
    @Override
    public String toString() {
        return realmGet$name();
    }

    // Compares ids only and ignores names. Any Region subclass, including a Realm proxy, can be
    // equal to a plain Region with the same id; null gives false.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Region)) {
            return false;
        }

        Region r = (Region) o;
        return r.getId() == realmGet$id();
    }

    // Derived from the id alone, so it stays consistent with equals.
    @Override
    public int hashCode() {
        return Integer.valueOf(realmGet$id()).hashCode();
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
