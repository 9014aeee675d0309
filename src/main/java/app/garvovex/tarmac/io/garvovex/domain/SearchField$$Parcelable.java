/*
 * Wraps a SearchField as an Android Parcelable. Write emits the field's identity key and then
 * hands its parameter and value to their own wrappers with the same IdentityCollection, so objects
 * shared across the graph are written once. read consumes the parcel in the same order and
 * rebuilds the field through its bean setters. Changing the order on one side without the other
 * misaligns every later read from the parcel.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SearchField$$Parcelable
    implements Parcelable, ParcelWrapper<SearchField>
{

    /**
     * The wrapped search field, returned by getParcel.
     */
    private SearchField searchField$$0;

    public static final Parcelable.Creator<SearchField$$Parcelable> CREATOR = new Parcelable.Creator<SearchField$$Parcelable>() {


        @Override
        public SearchField$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh collection per parcel keeps keys local to that parcel.
            return new SearchField$$Parcelable(SearchField$$Parcelable.read(parcel, new IdentityCollection()));
        }


        @Override
        public SearchField$$Parcelable[] newArray(int size) {
            return new SearchField$$Parcelable[size] ;
        }

    };

    public SearchField$$Parcelable(SearchField searchField$$0) {
        this.searchField$$0 = searchField$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(searchField$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(SearchField searchField, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey yields -1 when this field has not been written yet.
        int identity = identityCollection.getKey(searchField);
        if (identity  != - 1) {
            // Repeat: only the back-reference key is written.
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(searchField));
            // Parameter goes before value; read at the setParameter and setValue calls expects
            // this order.
            Parameter$$Parcelable.write(searchField.getParameter(), parcel, flags, identityCollection);
            ParameterValue$$Parcelable.write(searchField.getValue(), parcel, flags, identityCollection);
        }

    }

    @Override
    public SearchField getParcel() {
        return searchField$$0;
    }

    public static SearchField read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                // A reserved key means that field's read has not finished, so deserialization
                // stops with an exception.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SearchField) identityCollection.get(identity);
        }
        // The slot is reserved and filled before the nested reads run.
        int key = identityCollection.reserve();
        SearchField searchField = new SearchField();
        identityCollection.put(key, searchField);
        // Nested reads share the collection, so a Parameter or ParameterValue already read comes
        // back as the same object.
        searchField.setParameter( Parameter$$Parcelable.read(parcel, identityCollection) );
        searchField.setValue( ParameterValue$$Parcelable.read(parcel, identityCollection) );
        // This field is bound to its parcel key only after its nested values are read.
        identityCollection.put(identity, searchField);
        return searchField;
    }
}
