/*
 * Flattens a ChemicalFamily and its droplet sizes into an Android Parcel and rebuilds it from one.
 * writeToParcel and CREATOR each start a fresh IdentityCollection. The static write and read then
 * walk the graph, handing each droplet to DropletSize$$Parcelable with that same collection, so an
 * instance met twice is sent once and rebuilt as one object. Only code, droplet sizes and name are
 * written, in that order, and read must consume them in exactly that order.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChemicalFamily$$Parcelable
    implements Parcelable, ParcelWrapper<app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily>
{
  private app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily chemicalFamily;
  public static final Parcelable.Creator<app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily$$Parcelable> CREATOR = new Parcelable.Creator<app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily$$Parcelable>()
  {
    public app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily$$Parcelable createFromParcel(Parcel parcel)
    {
      return new app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily$$Parcelable(app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily$$Parcelable.read(parcel, new IdentityCollection()));
    }
    
    public app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily$$Parcelable[] newArray(int size)
    {
      return new app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily$$Parcelable[size];
    }
  };
  
  public ChemicalFamily$$Parcelable(app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily family)
  {
    chemicalFamily = family;
  }
  
  public static app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily read(Parcel parcel, IdentityCollection identityMap)
  {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity))
    {
      // A key that is reserved but not yet filled belongs to an object still being built further
      // up the call stack, so handing it out would return a half-read instance; deserialization
      // stops with an exception instead.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily)identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily family = new app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily();
    identityMap.put(reservation, family);
    family.setCode(parcel.readString());
    int count = parcel.readInt();
    ArrayList<app.garvovex.tarmac.io.garvovex.domain.DropletSize> dropletSizes;
    // A count of -1 is the marker write emits for a null list, so a null list and an empty list
    // (count 0) survive the round trip as distinct values.
    if (count < 0)
    {
      dropletSizes = null;
    }
    else
    {
      dropletSizes = new ArrayList<>(count);
      for (int i = 0; i < count; i += 1) {
        dropletSizes.add(app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable.read(parcel, identityMap));
      }
    }
    family.setDropletSizes(dropletSizes);
    family.setName(parcel.readString());
    // Registering the family under the identity read from the parcel lets later back-references
    // carrying that key resolve to this same object.
    identityMap.put(identity, family);
    return family;
  }
  
  public static void write(app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily family, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int key = identityMap.getKey(family);
    // getKey yields -1 for a family not yet written with this collection; any other value means it
    // already went out earlier in this parcel, so only its key is written as a back-reference.
    if (key != -1)
    {
      parcel.writeInt(key);
    }
    else
    {
      parcel.writeInt(identityMap.put(family));
      parcel.writeString(family.getCode());
      if (family.getDropletSizes() == null)
      {
        parcel.writeInt(-1);
      }
      else
      {
        parcel.writeInt(family.getDropletSizes().size());
        for (app.garvovex.tarmac.io.garvovex.domain.DropletSize dropletSize : family.getDropletSizes()) {
          app.garvovex.tarmac.io.garvovex.domain.DropletSize$$Parcelable.write(dropletSize, parcel, flags, identityMap);
        }
      }
      parcel.writeString(family.getName());
    }
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily getParcel()
  {
    return chemicalFamily;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(chemicalFamily, parcel, flags, new IdentityCollection());
  }
}
