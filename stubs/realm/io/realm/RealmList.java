// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a domain class. Gson fills it through the public no-argument constructor. Stored
 * objects get their own list, whose elements are the stored objects.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    /**
     * A query over the elements of this list, in list order. Unlike Realm, this also works on a
     * list that is not stored.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, isEmpty() ? null : get(0).getClass(), this);
    }
}
