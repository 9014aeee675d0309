/*
 * Database record for a chemical: name, type, company, family, comments, a tip-sizing flag and a
 * list of droplet sizes, with the integer id as the primary key. The public getters read through
 * the realmGet$ accessors so a proxy instance can serve stored values. The @Parcel annotation
 * lists the proxy class as an implementation, so proxies go through the same parcel writer as
 * plain objects. formattedName is marked @Ignore and lives in memory only; when set, it replaces
 * the name in toString.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ChemicalRealmProxy;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ChemicalRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN, analyze = Chemical.class, implementations = app_garvovex_tarmac_io_pentair_domain_ChemicalRealmProxy.class)
public class Chemical extends RealmObject implements app_garvovex_tarmac_io_pentair_domain_ChemicalRealmProxyInterface {

    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public ChemicalType getType() {
        return realmGet$type();
    }

    public ChemicalCompany getChemicalCompany() {
        return realmGet$company();
    }

    public String getComments() {
        return realmGet$comments();
    }

    public boolean isTipSizing() {
        return realmGet$tipSizing();
    }

    public ChemicalFamily getFamily() {
        return realmGet$family();
    }

    public RealmList<DropletSize> getDropletSizes() {
        return realmGet$dropletSizes();
    }

    @PrimaryKey
    private int id;

    private String name;

    private ChemicalType type;

    private ChemicalCompany company;

    private String comments;

    private boolean tipSizing;

    private ChemicalFamily family;

    private RealmList<DropletSize> dropletSizes;

    /**
     * Never written to the database, and null until setFormattedName is called.
     */
    @Ignore
    String formattedName;

    public Chemical() {
        // The proxy gets its database context first, and then droplet sizes start as an empty
        // list, so a freshly built Chemical returns a list rather than null from getDropletSizes.
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$dropletSizes(new RealmList<>());
    }

    @Override
    public String toString() {

        // Falls back to the stored name, so a name of "X" with no formatted name shows "X", and
        // setFormattedName(null) restores that fallback.
        return (formattedName == null) ? realmGet$name() : formattedName;
    }

    public void setFormattedName(String formattedName) {
        this.formattedName = formattedName;
    }

    @Override
    public String realmGet$comments() {
        return comments;
    }

    @Override
    public ChemicalCompany realmGet$company() {
        return company;
    }

    @Override
    public RealmList realmGet$dropletSizes() {
        return dropletSizes;
    }

    @Override
    public ChemicalFamily realmGet$family() {
        return family;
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
    public boolean realmGet$tipSizing() {
        return tipSizing;
    }

    @Override
    public ChemicalType realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$comments(String comments) {
        this.comments = comments;
    }

    @Override
    public void realmSet$company(ChemicalCompany company) {
        this.company = company;
    }

    @Override
    public void realmSet$dropletSizes(RealmList dropletSizes) {
        this.dropletSizes = dropletSizes;
    }

    @Override
    public void realmSet$family(ChemicalFamily family) {
        this.family = family;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$tipSizing(boolean tipSizing) {
        this.tipSizing = tipSizing;
    }

    @Override
    public void realmSet$type(ChemicalType type) {
        this.type = type;
    }

}
