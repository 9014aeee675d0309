/*
 * Realm-persisted chemical family record that Parceler can also pass between Android components
 * through its generated wrapper. Accessors route through the realmGet$/realmSet$ methods so a
 * Realm proxy subclass can redirect them to the database. The droplet-size list is marked @Ignore
 * and lives only in memory, while region rankings are a persisted list that getFamilyRanking
 * queries per region.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.content.Context;

import app.garvovex.tarmac.io.garvovex.domain.parcelConverters.RealmListParcelConverter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ChemicalFamilyRealmProxy;
import io.realm.app_garvovex_tarmac_io_pentair_domain_ChemicalFamilyRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.tarmac.commons.utils.FileUtils;

import java.io.File;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;

@Parcel(analyze = ChemicalFamily.class, implementations = app_garvovex_tarmac_io_pentair_domain_ChemicalFamilyRealmProxy.class, value = Parcel.Serialization.BEAN)
public class ChemicalFamily extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_ChemicalFamilyRealmProxyInterface {
    public static final String XT_FAMILY = "XT";
    public static final String FC_XT_FAMILY = "FC-XT";

    @PrimaryKey
    private int id;
    private String name;
    private String code;
    private String image;

    /**
     * Realm skips this field, so it is null on any instance until setDropletSizes runs; the parcel
     * wrapper carries it and restores it on the rebuilt copy.
     */
    @Ignore
    private List<DropletSize> dropletSizes;
    @ParcelPropertyConverter(RealmListParcelConverter.class)
    private RealmList<FamilyRegionRanking> regionRankings;

    /**
     * The proxy check injects the Realm context before any field is touched. Rankings then start
     * as an empty list, so addFamilyRegionRanking on a freshly built object has a list to append
     * to.
     */
    public ChemicalFamily() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$regionRankings(new RealmList<>());
    }

    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getCode() {
        return realmGet$code();
    }

    /**
     * Example: a code of XT resolves to <dataDir>/garvovexDbUnzipped/images/families/XT.png. The
     * returned File is only a path, and the image may not exist on disk.
     */
    public File getImage(Context context) {
        String dataDir = FileUtils.getDataDir(context).getAbsolutePath();
        // construct the absolute path and file name for the image to read from storage
        String imageName = String.format("/garvovexDbUnzipped/images/families/%s.png", getCode());
        return new File(dataDir + imageName);
    }

    public RealmList<FamilyRegionRanking> getRegionRankings() {
        return realmGet$regionRankings();
    }

    public List<DropletSize> getDropletSizes() {
        return dropletSizes;
    }

    public void addFamilyRegionRanking(FamilyRegionRanking rr) {
        realmGet$regionRankings().add(rr);
    }

    public void setDropletSizes(List<DropletSize> dropletSizes) {
        this.dropletSizes = dropletSizes;
    }

    /**
     * Returns the rank of the first ranking whose region id matches. When the family has no
     * ranking for that region it returns Integer.MAX_VALUE, so an unranked family compares above
     * every real rank.
     */
    public int getFamilyRanking(int regionId) {
        FamilyRegionRanking rr = (FamilyRegionRanking) realmGet$regionRankings()
                .where()
                .equalTo("region.id", regionId)
                .findFirst();
        return rr == null ? Integer.MAX_VALUE : rr.getRank();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setCode(String code) {
        realmSet$code(code);
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$regionRankings() {
        return regionRankings;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$regionRankings(RealmList regionRankings) {
        this.regionRankings = regionRankings;
    }
}
