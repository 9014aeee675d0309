package app.garvovex.tarmac.io.garvovex.domain.parcelConverters;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;

import org.parceler.ParcelConverter;
import org.parceler.Parcels;

/**
 * Parcels a RealmList as its size followed by each element wrapped by Parceler. A null list is
 * written as size -1 and read back as null.
 */
public class RealmListParcelConverter implements ParcelConverter<RealmList<? extends RealmObject>> {

    private static final int NULL = -1;

    @Override
    public void toParcel(RealmList<? extends RealmObject> input, Parcel parcel) {
        if (input == null) {
            parcel.writeInt(NULL);
            return;
        }
        parcel.writeInt(input.size());
        for (RealmObject item : input) {
            parcel.writeParcelable(Parcels.wrap(item), 0);
        }
    }

    @Override
    public RealmList<? extends RealmObject> fromParcel(Parcel parcel) {
        int size = parcel.readInt();
        if (size == NULL) {
            return null;
        }
        RealmList<RealmObject> list = new RealmList<>();
        for (int i = 0; i < size; i++) {
            Parcelable parcelable = parcel.readParcelable(getClass().getClassLoader());
            list.add((RealmObject) Parcels.unwrap(parcelable));
        }
        return list;
    }
}
