/*
 * Wraps a SearchResultItem as an Android Parcelable. Write emits the item's identity key and then
 * its product through Product's wrapper. Next comes the droplet list as a count followed by each
 * entry, and last the required pressure and swath as Serializable BigDecimals. read consumes the
 * same sequence, and all nested wrappers share one IdentityCollection. Repeated objects therefore
 * become back-references and come back as shared instances. Any change to the write order must be
 * made identically in read.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SearchResultItem$$Parcelable
    implements Parcelable, ParcelWrapper<SearchResultItem>
{

    /**
     * The wrapped item, returned by getParcel.
     */
    private SearchResultItem searchResultItem$$0;

    public static final Parcelable.Creator<SearchResultItem$$Parcelable> CREATOR = new Parcelable.Creator<SearchResultItem$$Parcelable>() {


        @Override
        public SearchResultItem$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh collection per parcel keeps keys local to that parcel.
            return new SearchResultItem$$Parcelable(SearchResultItem$$Parcelable.read(parcel, new IdentityCollection()));
        }


        @Override
        public SearchResultItem$$Parcelable[] newArray(int size) {
            return new SearchResultItem$$Parcelable[size] ;
        }

    };

    public SearchResultItem$$Parcelable(SearchResultItem searchResultItem$$0) {
        this.searchResultItem$$0 = searchResultItem$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(searchResultItem$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(SearchResultItem searchResultItem, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey yields -1 when this item has not been written yet.
        int identity = identityCollection.getKey(searchResultItem);
        if (identity  != - 1) {
            // Repeat: only the back-reference key is written.
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(searchResultItem));
            Product$$Parcelable.write(searchResultItem.getProduct(), parcel, flags, identityCollection);
            if (searchResultItem.getDroplets() == null) {
                // -1 stands for a null list, as distinct from an empty one, which writes 0; read
                // turns any negative count back into null.
                parcel.writeInt(-1);
            } else {
                // The count comes first so read knows how many entries to consume and can size its
                // list.
                parcel.writeInt(searchResultItem.getDroplets().size());
                
                for (PressureForDropletSize pressureForDropletSize : searchResultItem.getDroplets()) {
                    // The shared collection means a droplet object listed twice is written once
                    // and later as its key.
                    PressureForDropletSize$$Parcelable.write(pressureForDropletSize, parcel, flags, identityCollection);
                }
            }
            // The getter parses the stored text into a BigDecimal. Parcel.writeSerializable
            // accepts null, which readSerializable returns as null.
            parcel.writeSerializable(searchResultItem.getRequiredPressure());
            parcel.writeSerializable(searchResultItem.getRequiredSwath());
        }

    }

    @Override
    public SearchResultItem getParcel() {
        return searchResultItem$$0;
    }

    public static SearchResultItem read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                // A reserved key means that item's read has not finished, so deserialization stops
                // with an exception.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SearchResultItem) identityCollection.get(identity);
        }
        // The slot is reserved and filled before the nested reads run.
        int key = identityCollection.reserve();
        SearchResultItem searchResultItem = new SearchResultItem();
        identityCollection.put(key, searchResultItem);
        searchResultItem.setProduct( Product$$Parcelable.read(parcel, identityCollection) );
        // Mirrors the count written after the product.
        int size = parcel.readInt();
        ArrayList<PressureForDropletSize> list;
        // Restores null for the -1 marker; a count of 0 gives an empty list instead.
        if (size < 0) {
            list = null;
        } else {
            // Presized to the count, e.g. 3 gives capacity 3 and three nested reads.
            list = new ArrayList<PressureForDropletSize>(size);
            for (int index = 0; index < size; index++) {
                list.add( PressureForDropletSize$$Parcelable.read(parcel, identityCollection) );
            }
        }
        searchResultItem.setDroplets(list);
        // Pressure is read before swath, matching the write order; the setters store the values
        // back as text.
        searchResultItem.setRequiredPressure((BigDecimal) parcel.readSerializable());
        searchResultItem.setRequiredSwath((BigDecimal) parcel.readSerializable());
        // This item is bound to its parcel key only after all nested values are read.
        identityCollection.put(identity, searchResultItem);
        return searchResultItem;
    }
}
