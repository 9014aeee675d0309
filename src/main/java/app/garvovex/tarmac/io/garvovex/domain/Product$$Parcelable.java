/*
 * Wraps a Product so it can travel inside an Android Parcel and be rebuilt on the other side.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the static write
 * and read methods. Those methods record every instance under an integer key, so a Product already
 * seen in the same pass is emitted as just its key and read back as the same object. The values go
 * in a fixed sequence (16 strings plus the int id), and read must consume them in exactly the
 * sequence write produces them.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Product$$Parcelable implements Parcelable, ParcelWrapper<Product> {

    private Product product$$1;

    public static final Parcelable.Creator<Product$$Parcelable> CREATOR = new Creator<Product$$Parcelable>() {
        public Product$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection per incoming parcel keeps keys from one parcel from
            // resolving to objects rebuilt from another.
            return new Product$$Parcelable(Product$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Product$$Parcelable[] newArray(int size) {
            return new Product$$Parcelable[size];
        }
    };

    public Product$$Parcelable(Product product$$2) {
        product$$1 = product$$2;
    }

    /**
     * Each top-level write starts its own key space, which matches the fresh collection CREATOR
     * uses when reading.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(product$$1, parcel, flags, new IdentityCollection());
    }

    public static void write(Product product$$2, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // A key other than -1 means this instance was already written in this pass, so only its
        // key goes out and the reader resolves it to the earlier object.
        int key = identityCollection.getKey(product$$2);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // The new key is written before the fields so read can register the instance under it
            // before filling it.
            parcel.writeInt(identityCollection.put(product$$2));
            parcel.writeString(product$$2.getPwmCompatible());
            parcel.writeString(product$$2.getFastCapNumber());
            parcel.writeString(product$$2.getDriftableFine100());
            parcel.writeString(product$$2.getDriftableFine15());
            parcel.writeString(product$$2.getDriftableFine115());
            parcel.writeString(product$$2.getUrl());
            parcel.writeString(product$$2.getDriftableFine50());
            parcel.writeString(product$$2.getDriftableFine40());
            parcel.writeString(product$$2.getDriftableFine30());
            parcel.writeString(product$$2.getDriftableFine20());
            parcel.writeString(product$$2.getDriftableFine10());
            parcel.writeString(product$$2.getPartNumber());
            // id is the only int in the sequence, sitting between partNumber and driftableFine90;
            // the matching readInt in read must stay at the same position or every later string
            // shifts.
            parcel.writeInt(product$$2.getId());
            parcel.writeString(product$$2.getDriftableFine90());
            parcel.writeString(product$$2.getDriftableFine80());
            parcel.writeString(product$$2.getDriftableFine70());
            parcel.writeString(product$$2.getDriftableFine60());
        }
    }

    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    public Product getParcel() {
        return product$$1;
    }

    public static Product read(Parcel parcel, IdentityCollection identityCollection) {
        int id = parcel.readInt();
        // A key already in the collection points back to an object from earlier in this parcel.
        if (identityCollection.containsKey(id)) {
            // A reserved key means that object is still being filled in, so following it would
            // loop; reading stops with an exception instead.
            if (identityCollection.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Product) identityCollection.get(id);
            }
        } else {
            // The Product is registered under a reserved key before its fields are read, then
            // stored again under the id read from the parcel so later references to that id return
            // this same instance.
            int key = identityCollection.reserve();
            Product product$$2 = new Product();
            identityCollection.put(key, product$$2);
            // Setters are called in the same sequence that write used for the getters.
            product$$2.setPwmCompatible(parcel.readString());
            product$$2.setFastCapNumber(parcel.readString());
            product$$2.setDriftableFine100(parcel.readString());
            product$$2.setDriftableFine15(parcel.readString());
            product$$2.setDriftableFine115(parcel.readString());
            product$$2.setUrl(parcel.readString());
            product$$2.setDriftableFine50(parcel.readString());
            product$$2.setDriftableFine40(parcel.readString());
            product$$2.setDriftableFine30(parcel.readString());
            product$$2.setDriftableFine20(parcel.readString());
            product$$2.setDriftableFine10(parcel.readString());
            product$$2.setPartNumber(parcel.readString());
            product$$2.setId(parcel.readInt());
            product$$2.setDriftableFine90(parcel.readString());
            product$$2.setDriftableFine80(parcel.readString());
            product$$2.setDriftableFine70(parcel.readString());
            product$$2.setDriftableFine60(parcel.readString());
            identityCollection.put(id, product$$2);
            return product$$2;
        }
    }
}
