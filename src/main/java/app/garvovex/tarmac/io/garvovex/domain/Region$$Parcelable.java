/*
 * Wraps a Region as an Android Parcelable using the shared IdentityCollection scheme. Each
 * instance is given an int key per parcel, and repeats become back-references. The first time a
 * region is written, its key is followed by its id. read mirrors this: it rebuilds a Region that
 * carries only the id, and name is not written. Because Region.equals compares ids only, the
 * rebuilt region equals the original.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Region$$Parcelable
    implements Parcelable, ParcelWrapper<Region>
{

    /**
     * The wrapped region, returned by getParcel.
     */
    private Region region$$1;

    public static final Parcelable.Creator<Region$$Parcelable> CREATOR = new Parcelable.Creator<Region$$Parcelable>() {


        @Override
        public Region$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh collection per parcel keeps keys local to that parcel.
            return new Region$$Parcelable(Region$$Parcelable.read(parcel, new IdentityCollection()));
        }


        @Override
        public Region$$Parcelable[] newArray(int size) {
            return new Region$$Parcelable[size] ;
        }

    };

    public Region$$Parcelable(Region region$$1) {
        this.region$$1 = region$$1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(region$$1, parcel, flags, new IdentityCollection());
    }

    public static void write(Region region, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey yields -1 for a region not yet written in this pass.
        int identity = identityCollection.getKey(region);
        if (identity  != - 1) {
            // Repeat: only the back-reference key is written, with no id.
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(region));
            // The id follows the key only on first write; read expects it in exactly that
            // position.
            parcel.writeInt(region.getId());
        }

    }

    @Override
    public Region getParcel() {
        return region$$1;
    }

    public static Region read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A reserved key means that region's read has not finished, so deserialization stops
            // with an exception.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Region) identityCollection.get(identity);
        }
        // Reserved before building so a nested read can detect a loop.
        int key = identityCollection.reserve();
        Region region = new Region();
        identityCollection.put(key, region);
        // Consumes the int that write placed right after the key.
        region.setId(parcel.readInt());
        // Binding the parcel key lets later back-references return this same object.
        identityCollection.put(identity, region);
        return region;
    }
}
