// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

/**
 * Base class of the stored domain classes. An instance held by a database is what Realm calls a
 * managed object; any other instance is unmanaged and gets copied when stored.
 */
public abstract class RealmObject {

    /**
     * The store holding this object, or null while unmanaged. Transient, so Gson leaves it out.
     */
    transient MemoryStore mStore;

    /**
     * Queries load at once here, so this is always true.
     */
    public final boolean isLoaded() {
        return true;
    }

    /**
     * Nothing is left to load; returns true like Realm does for a loaded object.
     */
    public final boolean load() {
        return true;
    }
}
