/*
 * Writes a DropletSize into an Android Parcel and reads it back. It works either standalone,
 * through writeToParcel and CREATOR, or nested inside ChemicalFamily$$Parcelable, which passes in
 * its own IdentityCollection so that shared instances are written once. Each record is an identity
 * key, followed on a first sighting by the size string and then the id.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DropletSize$$Parcelable
    implements Parcelable, ParcelWrapper<app.garvovex.tarmac.io.garvovex.domain.DropletSize>
{
  private app.garvovex.tarmac.io.garvovex.domain.DropletSize dropletSize;
  public static final Parcelable.Creator<app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable> CREATOR = new Parcelable.Creator<app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable>()
  {
    public app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable createFromParcel(Parcel parcel)
    {
      return new app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable(app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable.read(parcel, new IdentityCollection()));
    }
    
    public app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable[] newArray(int size)
    {
      return new app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable[size];
    }
  };
  
  public DropletSize$$Parcelable(app.garvovex.tarmac.io.garvovex.domain.DropletSize size)
  {
    dropletSize = size;
  }
  
  public static app.garvovex.tarmac.io.garvovex.domain.DropletSize read(Parcel parcel, IdentityCollection identityMap)
  {
    int identity = parcel.readInt();
    // A known key is a back-reference. For example, a family whose list holds the same DropletSize
    // object twice writes it in full once and then just its key, and this branch returns that
    // first instance.
    if (identityMap.containsKey(identity))
    {
      // A key that is reserved but not yet filled belongs to an object still under construction,
      // which cannot be handed out.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (app.garvovex.tarmac.io.garvovex.domain.DropletSize)identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    app.garvovex.tarmac.io.garvovex.domain.DropletSize size = new app.garvovex.tarmac.io.garvovex.domain.DropletSize();
    identityMap.put(reservation, size);
    // Size is read before id because write emits them in that order; changing the order on either
    // side alone would misread the parcel.
    size.setSize(parcel.readString());
    size.setId(parcel.readInt());
    identityMap.put(identity, size);
    return size;
  }
  
  public static void write(app.garvovex.tarmac.io.garvovex.domain.DropletSize size, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int key = identityMap.getKey(size);
    if (key != -1)
    {
      parcel.writeInt(key);
    }
    else
    {
      parcel.writeInt(identityMap.put(size));
      parcel.writeString(size.getSize());
      parcel.writeInt(size.getId());
    }
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public app.garvovex.tarmac.io.garvovex.domain.DropletSize getParcel()
  {
    return dropletSize;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(dropletSize, parcel, flags, new IdentityCollection());
  }
}
