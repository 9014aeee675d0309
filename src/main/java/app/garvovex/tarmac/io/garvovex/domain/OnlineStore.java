package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A store that sells online, shown with its name and site address.
 */
public class OnlineStore extends RealmObject {

    @PrimaryKey
    private int id;

    private String name;

    private String url;

    //region Getters and setters

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    //endregion
}
