/*
 * Realm-stored droplet size category, identified by a short code, which it maps to a display
 * colour and a localised full name from app resources. Parceler copies it through
 * DropletSize$$Parcelable, which uses setSize/setId and getSize/getId. The accessors route through
 * realmGet$/realmSet$ so a proxy subclass can serve them from the database.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.content.Context;
import android.graphics.Color;

import app.garvovex.tarmac.io.garvovex.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.app_garvovex_tarmac_io_pentair_domain_DropletSizeRealmProxy;
import io.realm.app_garvovex_tarmac_io_pentair_domain_DropletSizeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.parceler.Parcel;

@Parcel(analyze = DropletSize.class, implementations = app_garvovex_tarmac_io_pentair_domain_DropletSizeRealmProxy.class, value = Parcel.Serialization.BEAN)
public class DropletSize extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_DropletSizeRealmProxyInterface {

    @PrimaryKey
    private int id;
    private String size;

    /**
     * Realm requires this no-argument form; the instanceof check injects the database context only
     * when a managed proxy subclass is being built.
     */
    public DropletSize() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public String getSize() {
        return realmGet$size();
    }

    /**
     * Public so the parcel reader can restore the primary key on the unmanaged copy it creates.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public void setSize(String size) {
        realmSet$size(size);
    }

    /**
     * Looks up the colour resource for the size code. An unlisted code yields Color.BLACK, and a
     * null code makes the String switch throw NullPointerException.
     */
    public int getColor(Context context) {
        switch (realmGet$size()) {
            case "C":
                return context.getResources().getColor(R.color.droplet_size_C);
            case "VF":
                return context.getResources().getColor(R.color.droplet_size_VF);
            case "F":
                return context.getResources().getColor(R.color.droplet_size_F);
            case "M":
                return context.getResources().getColor(R.color.droplet_size_M);
            case "VC":
                return context.getResources().getColor(R.color.droplet_size_VC);
            case "XF":
                return context.getResources().getColor(R.color.droplet_size_XF);
            case "XC":
                return context.getResources().getColor(R.color.droplet_size_XC);
            case "UC":
                return context.getResources().getColor(R.color.droplet_size_UC);
            default:
                return Color.BLACK;
        }
    }

    /**
     * Uses the same code mapping as getColor, but an unlisted code returns null rather than a
     * default, so callers must handle a missing name. A null code throws NullPointerException here
     * as well.
     */
    public String getFullName(Context context) {
        switch (realmGet$size()) {
            case "C":
                return context.getResources().getString(R.string.droplet_size_C_name);
            case "VF":
                return context.getResources().getString(R.string.droplet_size_VF_name);
            case "F":
                return context.getResources().getString(R.string.droplet_size_F_name);
            case "M":
                return context.getResources().getString(R.string.droplet_size_M_name);
            case "VC":
                return context.getResources().getString(R.string.droplet_size_VC_name);
            case "XF":
                return context.getResources().getString(R.string.droplet_size_XF_name);
            case "XC":
                return context.getResources().getString(R.string.droplet_size_XC_name);
            case "UC":
                return context.getResources().getString(R.string.droplet_size_UC_name);
            default:
                return null;
        }
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$size() {
        return size;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$size(String size) {
        this.size = size;
    }
}
