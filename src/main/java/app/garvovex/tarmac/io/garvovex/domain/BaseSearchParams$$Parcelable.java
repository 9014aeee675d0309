/*
 * Writes a BaseSearchParams into an Android Parcel field by field and reads it back in the same
 * order. Wrapping goes through the constructor and writeToParcel, and unwrapping goes through
 * CREATOR.createFromParcel and read; getParcel returns the held object. One IdentityCollection is
 * shared with the nested SearchField and Chemical writers and readers. Each object is written in
 * full once, and a repeat is written as just its identity number and read back as the same
 * instance. write and read must stay in lockstep, because adding, removing or reordering a field
 * on one side shifts every later value.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BaseSearchParams$$Parcelable
    implements Parcelable, ParcelWrapper<BaseSearchParams>
{

    /**
     * The wrapped object, written by writeToParcel and returned by getParcel.
     */
    private BaseSearchParams baseSearchParams$$2;
    public final static Parcelable.Creator<BaseSearchParams$$Parcelable> CREATOR = new Parcelable.Creator<BaseSearchParams$$Parcelable>() {


        public BaseSearchParams$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read gets a fresh identity map, so identities never carry over
            // between separate parcels.
            return new BaseSearchParams$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public BaseSearchParams$$Parcelable[] newArray(int size) {
            return new BaseSearchParams$$Parcelable[size] ;
        }

    }
    ;


    public BaseSearchParams$$Parcelable(BaseSearchParams baseSearchParams$$2) {
        this.baseSearchParams$$2 = baseSearchParams$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(baseSearchParams$$2, parcel, flags, new IdentityCollection());
    }

    public static void write(BaseSearchParams baseSearchParams, Parcel parcel, int parcelableFlags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet written in this parcel; for any other result only
        // the identity is written and the fields are skipped.
        int identity = identityMap.getKey(baseSearchParams);
        if (identity!= (- 1)) {
            parcel.writeInt(identity);
        } else {
            // Registers the object and writes its new identity before any field, because read
            // takes that int first.
            parcel.writeInt(identityMap.put(baseSearchParams));
            // A nullable Integer is written as a flag plus value: -1 alone for null, otherwise 1
            // and then the value, so a chemicalId of 7 takes two ints (1, 7).
            if ((baseSearchParams.getChemicalId() == null)) {
                parcel.writeInt((- 1));
            } else {
                parcel.writeInt(1);
                parcel.writeInt(baseSearchParams.getChemicalId());
            }
            parcel.writeString(baseSearchParams.getSearchText());
            // For lists the count doubles as the null marker: -1 means null, 0 an empty list, and
            // n is followed by n entries, so ["a","b"] is written as 2, "a", "b".
            if ((baseSearchParams.getSearchField() == null)) {
                parcel.writeInt((- 1));
            } else {
                parcel.writeInt(baseSearchParams.getSearchField().size());
                for (SearchField searchField$$1 : baseSearchParams.getSearchField()) {
                    SearchField$$Parcelable.write(searchField$$1, parcel, parcelableFlags, identityMap);
                }
            }
            parcel.writeInt(baseSearchParams.getProductId());
            if ((baseSearchParams.getDecisionTreeNodes() == null)) {
                parcel.writeInt((- 1));
            } else {
                parcel.writeInt(baseSearchParams.getDecisionTreeNodes().size());
                for (String _string : baseSearchParams.getDecisionTreeNodes()) {
                    parcel.writeString(_string);
                }
            }
            // The chemical goes through its own writer with the same identity map, so a Chemical
            // that appears more than once in the parcel is written once.
            Chemical$$Parcelable.write(baseSearchParams.getChemical(), parcel, parcelableFlags, identityMap);
            // Booleans go in as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(baseSearchParams.isSaved()?1 : 0);
            parcel.writeInt(baseSearchParams.getApplicationTypeId());
            if ((baseSearchParams.getChemicalFamily() == null)) {
                parcel.writeInt((- 1));
            } else {
                parcel.writeInt(baseSearchParams.getChemicalFamily().size());
                for (String _string$$1 : baseSearchParams.getChemicalFamily()) {
                    parcel.writeString(_string$$1);
                }
            }
            // The timestamp is written last, so read must also take it last.
            parcel.writeLong(baseSearchParams.getTimestamp());
        }
    }

    public BaseSearchParams getParcel() {
        return baseSearchParams$$2;
    }

    public static BaseSearchParams read(Parcel parcel, IdentityCollection identityMap) {
        BaseSearchParams baseSearchParams;
        int identity = parcel.readInt();
        // A known identity means the object was already read from this parcel; if that identity is
        // still only reserved, the object is mid-construction and the runtime rejects it as a
        // loop.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((BaseSearchParams) identityMap.get(identity));
        }
        // The object is created and held under a reserved key before its fields are read; it is
        // stored under the stream's identity only at the end, after all nested reads.
        int key = identityMap.reserve();
        baseSearchParams = new BaseSearchParams();
        identityMap.put(key, baseSearchParams);
        // The first readInt is the null flag and the second, evaluated only when the flag is not
        // negative, is the value, so these reads must stay in this order.
        baseSearchParams.setChemicalId(((parcel.readInt() <0)? null : parcel.readInt()));
        baseSearchParams.setSearchText(parcel.readString());
        {
            int count$$2 = parcel.readInt();
            ArrayList<SearchField> list$$2;
            // A negative count restores null instead of an empty list, so a null list and an empty
            // one survive the round trip as different values.
            if ((count$$2 <0)) {
                list$$2 = null;
            } else {
                list$$2 = new ArrayList<SearchField>(count$$2);
                for (int ii = 0; (ii<count$$2); ii++) {
                    list$$2 .add(SearchField$$Parcelable.read(parcel, identityMap));
                }
            }
            baseSearchParams.setSearchField(list$$2);
        }
        baseSearchParams.setProductId(parcel.readInt());
        {
            int count$$2 = parcel.readInt();
            ArrayList<String> list$$2;
            if ((count$$2 <0)) {
                list$$2 = null;
            } else {
                list$$2 = new ArrayList<String>(count$$2);
                for (int ii = 0; (ii<count$$2); ii++) {
                    list$$2 .add(parcel.readString());
                }
            }
            baseSearchParams.setDecisionTreeNodes(list$$2);
        }
        // Shares identityMap with the chemical reader so repeated chemicals resolve to one
        // instance.
        baseSearchParams.setChemical(Chemical$$Parcelable.read(parcel, identityMap));
        baseSearchParams.setSaved((parcel.readInt() == 1));
        baseSearchParams.setApplicationTypeId(parcel.readInt());
        {
            int count$$3 = parcel.readInt();
            ArrayList<String> list$$3;
            if ((count$$3 <0)) {
                list$$3 = null;
            } else {
                list$$3 = new ArrayList<String>(count$$3);
                for (int ii$$1 = 0; (ii$$1<count$$3); ii$$1++) {
                    list$$3 .add(parcel.readString());
                }
            }
            baseSearchParams.setChemicalFamily(list$$3);
        }
        baseSearchParams.setTimestamp(parcel.readLong());
        // Maps the stream identity to the finished object, so later references to it in the same
        // parcel return this instance.
        identityMap.put(identity, baseSearchParams);
        return baseSearchParams;
    }

}
