/*
 * Carries a Parameter through an Android Parcel: write stores its default value, name and value
 * list, handing each list item to ParameterValue$$Parcelable.write, and read rebuilds the fields
 * in that same order. Both directions share one IdentityCollection, so an object met twice is
 * written in full once and afterwards only as its integer key. CREATOR and writeToParcel each
 * start a fresh collection per parcel, and because the format has no field names, any change to
 * write must be mirrored exactly in read.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Parameter$$Parcelable implements Parcelable, ParcelWrapper<app.garvovex.tarmac.io.garvovex.domain.Parameter> {

  private app.garvovex.tarmac.io.garvovex.domain.Parameter parameter$$1;

  public static final Parameter$$Parcelable.Creator<Parameter$$Parcelable> CREATOR
      = new Parameter$$Parcelable.Creator<Parameter$$Parcelable>() {
    @Override
    public app.garvovex.tarmac.io.garvovex.domain.Parameter$$Parcelable createFromParcel(Parcel parcel) {
      return new app.garvovex.tarmac.io.garvovex.domain.Parameter$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public app.garvovex.tarmac.io.garvovex.domain.Parameter$$Parcelable[] newArray(int size) {
      return new app.garvovex.tarmac.io.garvovex.domain.Parameter$$Parcelable[size];
    }
  };

  public Parameter$$Parcelable(app.garvovex.tarmac.io.garvovex.domain.Parameter parameter$$1) {
    this.parameter$$1 = parameter$$1;
  }

  @Override
  public void writeToParcel(Parcel parcel$$1, int flags) {
    write(parameter$$1, parcel$$1, flags, new IdentityCollection());
  }

  /**
   * The identity key is always written first; if this Parameter is already in the collection, only
   * that key is written and the fields are skipped.
   */
  public static void write(app.garvovex.tarmac.io.garvovex.domain.Parameter parameter$$2, Parcel parcel$$2, int flags, IdentityCollection identityMap$$1) {
    int identity$$1 = identityMap$$1.getKey(parameter$$2);
    if (identity$$1 != -1) {
      parcel$$2.writeInt(identity$$1);
    } else {
      parcel$$2.writeInt(identityMap$$1.put(parameter$$2));
      parcel$$2.writeSerializable(parameter$$2.getDefaultValue());
      parcel$$2.writeString(parameter$$2.getParameter());
      // A null list is written as size -1, so read can restore null instead of an empty list; an
      // empty list writes 0 and no items.
      if (parameter$$2.getValues() == null) {
        parcel$$2.writeInt(-1);
      } else {
        parcel$$2.writeInt(parameter$$2.getValues().size());
        for (ParameterValue item$$1 : parameter$$2.getValues()) {
          ParameterValue$$Parcelable.write(item$$1, parcel$$2, flags, identityMap$$1);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public app.garvovex.tarmac.io.garvovex.domain.Parameter getParcel() {
    return parameter$$1;
  }

  /**
   * Reads the key written by write; a key already filled returns the earlier instance, while a key
   * only reserved means the object graph loops back on itself and throws.
   */
  public static app.garvovex.tarmac.io.garvovex.domain.Parameter read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
    int identity$$2 = parcel$$3.readInt();
    if (identityMap$$2.containsKey(identity$$2)) {
      if (identityMap$$2.isReserved(identity$$2)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (app.garvovex.tarmac.io.garvovex.domain.Parameter)identityMap$$2.get(identity$$2);
      }
    }
    // Reserves a slot and fills it with the new Parameter before its fields and list items are
    // read; it is mapped under the key from the parcel only once reading is done.
    int key$$2 = identityMap$$2.reserve();
    app.garvovex.tarmac.io.garvovex.domain.Parameter parameter$$3 = new app.garvovex.tarmac.io.garvovex.domain.Parameter();
    identityMap$$2.put(key$$2, parameter$$3);
    parameter$$3.setDefaultValue((BigDecimal)parcel$$3.readSerializable());
    parameter$$3.setParameter(parcel$$3.readString());
    int size$$1 = parcel$$3.readInt();
    ArrayList<ParameterValue> list$$1;
    // A negative size means the writer saw a null list.
    if (size$$1 < 0) {
      list$$1 = null;
    } else {
      list$$1 = new ArrayList<ParameterValue>(size$$1);
      for (int i$$1 = 0; i$$1 < size$$1; i$$1++) {
        list$$1.add(ParameterValue$$Parcelable.read(parcel$$3, identityMap$$2));
      }
    }
    parameter$$3.setValues(list$$1);
    identityMap$$2.put(identity$$2, parameter$$3);
    return parameter$$3;
  }
}
