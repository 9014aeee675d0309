package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;

/**
 * The kind of a store. Stores are sorted by this name ("type.name").
 */
public class StoreType extends RealmObject {

    private String name;

    public String getName() {
        return name;
    }
}
