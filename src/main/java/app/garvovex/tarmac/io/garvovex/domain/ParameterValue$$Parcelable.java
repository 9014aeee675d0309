/*
 * Carries one ParameterValue through an Android Parcel as an identity key, a label and a
 * BigDecimal value, and reads them back in the same order. CREATOR and writeToParcel start a new
 * IdentityCollection for standalone use. Parameter$$Parcelable instead passes its own collection
 * into write and read, so one instance shared across a list is sent once.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ParameterValue$$Parcelable implements Parcelable, ParcelWrapper<ParameterValue> {

  private ParameterValue parameterValue$$1;

  public static final app.garvovex.tarmac.io.garvovex.domain.ParameterValue$$Parcelable.Creator<ParameterValue$$Parcelable> CREATOR
      = new Creator<ParameterValue$$Parcelable>() {
    @Override
    public ParameterValue$$Parcelable createFromParcel(Parcel parcel) {
      return new ParameterValue$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public app.garvovex.tarmac.io.garvovex.domain.ParameterValue$$Parcelable[] newArray(int size) {
      return new ParameterValue$$Parcelable[size];
    }
  };

  public ParameterValue$$Parcelable(ParameterValue parameterValue$$1) {
    this.parameterValue$$1 = parameterValue$$1;
  }

  @Override
  public void writeToParcel(Parcel parcel$$1, int flags) {
    write(parameterValue$$1, parcel$$1, flags, new IdentityCollection());
  }

  /**
   * A value already in the collection is written as its key alone, so one instance listed twice in
   * a Parameter gives full data the first time and only the key the second.
   */
  public static void write(ParameterValue parameterValue$$2, Parcel parcel$$2, int flags, IdentityCollection identityMap$$1) {
    int identity$$1 = identityMap$$1.getKey(parameterValue$$2);
    if (identity$$1 != -1) {
      parcel$$2.writeInt(identity$$1);
    } else {
      parcel$$2.writeInt(identityMap$$1.put(parameterValue$$2));
      parcel$$2.writeString(parameterValue$$2.getLabel());
      // The BigDecimal goes through Java serialization, so a null value is written as null and
      // read back as null.
      parcel$$2.writeSerializable(parameterValue$$2.getValue());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public ParameterValue getParcel() {
    return parameterValue$$1;
  }

  /**
   * A key that is reserved but not yet filled means a loop and throws; a filled key returns the
   * instance read earlier instead of building a new one.
   */
  public static ParameterValue read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
    int identity$$2 = parcel$$3.readInt();
    if (identityMap$$2.containsKey(identity$$2)) {
      if (identityMap$$2.isReserved(identity$$2)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (ParameterValue)identityMap$$2.get(identity$$2);
      }
    }
    int key$$2 = identityMap$$2.reserve();
    ParameterValue parameterValue$$3 = new ParameterValue();
    identityMap$$2.put(key$$2, parameterValue$$3);
    parameterValue$$3.setLabel(parcel$$3.readString());
    java.math.BigDecimal bigDecimal$$1;
    bigDecimal$$1 = (BigDecimal)parcel$$3.readSerializable();
    parameterValue$$3.setValue(bigDecimal$$1);
    identityMap$$2.put(identity$$2, parameterValue$$3);
    return parameterValue$$3;
  }
}
