/*
 * Realm record giving a chemical family's rank within one region, looked up by a string primary
 * key built from the ids of the linked family and region.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import app.garvovex.tarmac.io.garvovex.domain.interfaces.IRealmObjectHasCompositeKey;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FamilyRegionRanking extends RealmObject implements IRealmObjectHasCompositeKey {

    private int rank;
    @PrimaryKey
    private String compositeKey;
    private ChemicalFamily family;
    private Region region;

    public int getRank() {
        return rank;
    }

    public ChemicalFamily getFamily() {
        return family;
    }

    public Region getRegion() {
        return region;
    }

    /**
     * Builds the key as family id, underscore, region id, so ids 7 and 3 give "7_3"; if either
     * link is null the existing key is left unchanged.
     */
    @Override
    public void initCompositeKey() {
        if(family != null && region != null) {
            compositeKey = family.getId() + "_" + region.getId();
        }
    }

    public String getCompositeKey() {
        return compositeKey;
    }
}
