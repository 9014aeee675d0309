// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * An open handle on an in-memory database. Every handle on the same configuration path sees the
 * same stored objects, which stay for the life of the process unless deleted.
 */
public class Realm {

    private static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;

    private final MemoryStore mStore;
    private boolean mClosed;

    private Realm(RealmConfiguration configuration) {
        mStore = MemoryStore.forPath(configuration.getPath());
        mStore.open(1);
    }

    /**
     * Must come before any configuration is built. Also sets the default configuration to the
     * file "default.realm".
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sDefaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized File filesDir() {
        if (sContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before this method.");
        }
        return sContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return sDefaultConfiguration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before this method.");
        }
        return new Realm(sDefaultConfiguration);
    }

    /**
     * Empties the database of configuration; objects read from it before become unmanaged.
     *
     * @return true
     * @throws IllegalStateException if an instance of it is still open, on any thread
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        MemoryStore store = MemoryStore.forPath(configuration.getPath());
        synchronized (store) {
            if (store.open(0) > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                        + "Remove all open Realms before deleting.");
            }
            store.clear();
        }
        return true;
    }

    MemoryStore store() {
        return mStore;
    }

    void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        checkOpen();
        return new RealmQuery<>(this, cls, null);
    }

    /**
     * Runs transaction as one write transaction. If it throws, every change it made is undone and
     * the exception is thrown on.
     *
     * @throws IllegalStateException if a transaction is already running on this thread
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        mStore.beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            mStore.cancelTransaction();
            throw e;
        }
        mStore.commitTransaction();
    }

    /**
     * Stores a copy of object, or updates the stored object with the same primary key. Linked
     * objects and list elements are stored or updated the same way, deeply; those without a
     * primary key are added as new objects.
     */
    public void insertOrUpdate(RealmObject object) {
        store(object);
    }

    /**
     * Like insertOrUpdate, returning the stored object. An object already stored is returned as it
     * is.
     *
     * @throws IllegalArgumentException if the class has no @PrimaryKey field
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object != null && MemoryStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException(
                    "A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store(object);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object) {
        checkOpen();
        mStore.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) mStore.upsert(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    /**
     * Deletes every stored object of cls.
     */
    public void delete(Class<? extends RealmObject> cls) {
        checkOpen();
        mStore.checkInTransaction();
        Set<RealmObject> deleted = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        deleted.addAll(mStore.rows(cls));
        mStore.delete(deleted);
    }

    public void close() {
        if (!mClosed) {
            mStore.open(-1);
        }
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    public interface Transaction {

        void execute(Realm realm);
    }
}
