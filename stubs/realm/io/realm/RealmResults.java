// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query found, in result order. Always loaded, also when returned by the async
 * finders. The content is fixed when the query runs.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Class<?> mClass;
    private final List<E> mObjects;

    RealmResults(Class<?> cls, List<E> objects) {
        mClass = cls;
        mObjects = objects;
    }

    @Override
    public E get(int index) {
        return mObjects.get(index);
    }

    @Override
    public int size() {
        return mObjects.size();
    }

    public boolean isLoaded() {
        return true;
    }

    /**
     * Nothing is left to load; returns true.
     */
    public boolean load() {
        return true;
    }

    /**
     * A query over these results only.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, mClass, mObjects);
    }
}
