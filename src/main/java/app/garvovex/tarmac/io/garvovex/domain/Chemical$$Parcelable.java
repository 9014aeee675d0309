/*
 * Wraps a Chemical for an Android Parcel, taking the identity map shared with other writers and
 * readers. Each Chemical takes one int in the parcel, its identity. The reader returns the
 * instance already mapped to that identity, or else a new Chemical from the no-argument
 * constructor. CREATOR and writeToParcel start a fresh map at the top level.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Chemical$$Parcelable
    implements Parcelable, ParcelWrapper<Chemical>
{

    private Chemical chemical$$2;
    public final static Parcelable.Creator<Chemical$$Parcelable> CREATOR = new Parcelable.Creator<Chemical$$Parcelable>() {


        public Chemical$$Parcelable createFromParcel(Parcel parcel) {
            return new Chemical$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Chemical$$Parcelable[] newArray(int size) {
            return new Chemical$$Parcelable[size] ;
        }

    }
    ;


    public Chemical$$Parcelable(Chemical chemical$$2) {
        this.chemical$$2 = chemical$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(chemical$$2, parcel, flags, new IdentityCollection());
    }

    public static void write(Chemical chemical, Parcel parcel, int parcelableFlags, IdentityCollection identityMap) {
        // -1 means the chemical has not yet been written in this parcel, and either branch writes
        // exactly one int.
        int identity = identityMap.getKey(chemical);
        if (identity!= (- 1)) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(chemical));
        }
    }

    public Chemical getParcel() {
        return chemical$$2;
    }

    public static Chemical read(Parcel parcel, IdentityCollection identityMap) {
        Chemical chemical;
        int identity = parcel.readInt();
        // A repeated identity returns the earlier instance, and one that is still only reserved is
        // rejected as an instance loop.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Chemical) identityMap.get(identity));
        }
        int key = identityMap.reserve();
        chemical = new Chemical();
        // Stored first under a reserved key and then under the stream identity, so later
        // references in the same parcel resolve to this object.
        identityMap.put(key, chemical);
        identityMap.put(identity, chemical);
        return chemical;
    }

}
