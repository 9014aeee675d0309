package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;

/**
 * The parameter a calculator value belongs to. Values are queried by this name
 * ("parameter.name").
 */
public class NozzleParameter extends RealmObject {

    private String name;

    public String getName() {
        return name;
    }
}
