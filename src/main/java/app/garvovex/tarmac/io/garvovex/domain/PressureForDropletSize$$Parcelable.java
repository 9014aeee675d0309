/*
 * Wraps a PressureForDropletSize as an Android Parcelable through static write and read methods,
 * which other wrappers also call with a shared IdentityCollection. The collection gives each
 * instance an int key within one parcel. An instance met a second time is written only as that
 * key, and it reads back as the same object. For this type the parcel holds just the key: read
 * builds a new instance with the no-argument constructor and sets no fields on it.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PressureForDropletSize$$Parcelable
    implements Parcelable, ParcelWrapper<PressureForDropletSize>
{

    /**
     * The wrapped instance, returned by getParcel and written by writeToParcel.
     */
    private PressureForDropletSize pressureForDropletSize$$1;

    /**
     * Used by Android to rebuild the wrapper; each parcel gets a fresh IdentityCollection, so keys
     * never carry over between parcels.
     */
    public static final Parcelable.Creator<PressureForDropletSize$$Parcelable> CREATOR = new Parcelable.Creator<PressureForDropletSize$$Parcelable>() {


        @Override
        public PressureForDropletSize$$Parcelable createFromParcel(Parcel parcel) {
            return new PressureForDropletSize$$Parcelable(PressureForDropletSize$$Parcelable.read(parcel, new IdentityCollection()));
        }


        @Override
        public PressureForDropletSize$$Parcelable[] newArray(int size) {
            return new PressureForDropletSize$$Parcelable[size] ;
        }

    };

    public PressureForDropletSize$$Parcelable(PressureForDropletSize pressureForDropletSize$$1) {
        this.pressureForDropletSize$$1 = pressureForDropletSize$$1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Top-level entry point with its own collection; nested writers call the static write with
        // theirs instead.
        write(pressureForDropletSize$$1, parcel, flags, new IdentityCollection());
    }

    public static void write(PressureForDropletSize pressureForDropletSize, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey yields -1 for an instance not yet written in this pass.
        int identity = identityCollection.getKey(pressureForDropletSize);
        if (identity  != - 1) {
            // Already written: only the back-reference key goes out.
            parcel.writeInt(identity);
        } else {
            // First sighting: put registers the instance and returns a new key, which read uses to
            // store the rebuilt object.
            parcel.writeInt(identityCollection.put(pressureForDropletSize));
        }

    }

    @Override
    public PressureForDropletSize getParcel() {
        return pressureForDropletSize$$1;
    }

    public static PressureForDropletSize read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A key seen earlier in this parcel resolves to the object already rebuilt for it.
        if (identityCollection.containsKey(identity)) {
            // A key that is still reserved belongs to an instance whose read has not finished, so
            // going on would need an object that does not exist yet.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PressureForDropletSize) identityCollection.get(identity);
        }
        // The slot is reserved before the object is built so a read nested inside this one can
        // detect the loop.
        int key = identityCollection.reserve();
        PressureForDropletSize pressureForDropletSize = new PressureForDropletSize();
        identityCollection.put(key, pressureForDropletSize);
        // Binding the parcel key lets later back-references to this key return this same object.
        identityCollection.put(identity, pressureForDropletSize);
        return pressureForDropletSize;
    }
}
