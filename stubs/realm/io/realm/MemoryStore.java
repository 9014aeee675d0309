// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The data of one database file: one table of stored objects per class, plus an index by primary
 * key. Stored objects are the ones queries hand out, so they act as Realm's managed objects.
 * Fields are read and written by reflection; static, transient and @Ignore fields are not stored.
 */
final class MemoryStore {

    private static final Map<String, MemoryStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> mTables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> mKeys = new HashMap<>();
    /**
     * Held by the thread that runs a write transaction.
     */
    private final ReentrantLock mWriteLock = new ReentrantLock();
    /**
     * Every stored object, in table order, with its field values when the current transaction
     * began, for rollback: {object, saved values}.
     */
    private List<Object[]> mSnapshot;
    /**
     * Realm instances open on this store, on all threads.
     */
    private int mOpen;

    /**
     * The store for a database file path; the same path always gives the same store.
     */
    static synchronized MemoryStore forPath(String path) {
        MemoryStore store = STORES.get(path);
        if (store == null) {
            store = new MemoryStore();
            STORES.put(path, store);
        }
        return store;
    }

    /**
     * Adds change to the count of open instances.
     *
     * @return the count of open instances
     */
    synchronized int open(int change) {
        mOpen += change;
        return mOpen;
    }

    // region Transactions

    void beginTransaction() {
        if (mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        mWriteLock.lock();
        synchronized (this) {
            mSnapshot = new ArrayList<>();
            for (List<RealmObject> table : mTables.values()) {
                for (RealmObject object : table) {
                    mSnapshot.add(new Object[]{object, saveFields(object)});
                }
            }
        }
    }

    void commitTransaction() {
        mSnapshot = null;
        mWriteLock.unlock();
    }

    /**
     * Puts every table, object and list back as it was when the transaction began.
     */
    void cancelTransaction() {
        synchronized (this) {
            clear();
            for (Object[] entry : mSnapshot) {
                RealmObject object = (RealmObject) entry[0];
                restoreFields(object, (Object[]) entry[1]);
                add(object.getClass(), object);
            }
        }
        commitTransaction();
    }

    void checkInTransaction() {
        if (!mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction.");
        }
    }

    // endregion

    // region Reading and writing

    /**
     * A copy of the stored objects of a class, in insertion order.
     */
    synchronized List<RealmObject> rows(Class<?> cls) {
        List<RealmObject> table = mTables.get(cls);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    /**
     * Copies object into the store, or updates the stored object with the same primary key. Linked
     * objects and list elements go the same way, so each key is stored once and every link points
     * at that one object. Objects already stored here are returned as they are.
     */
    synchronized RealmObject upsert(RealmObject object, Map<RealmObject, RealmObject> done) {
        if (object == null || object.mStore == this) {
            return object;
        }
        RealmObject target = done.get(object);
        if (target != null) {
            return target;
        }
        Class<?> cls = object.getClass();
        Field keyField = primaryKey(cls);
        Object key = keyField == null ? null : get(keyField, object);
        target = keyField == null ? null : keys(cls).get(key);
        if (target == null) {
            // Stored under its key before its links are followed, so a link back to it finds it.
            target = newInstance(cls);
            if (keyField != null) {
                set(keyField, target, key);
            }
            add(cls, target);
        }
        done.put(object, target);
        for (Field field : fields(cls).values()) {
            set(field, target, copyValue(get(field, object), field, done));
        }
        return target;
    }

    private Object copyValue(Object value, Field field, Map<RealmObject, RealmObject> done) {
        if (value instanceof RealmObject) {
            return upsert((RealmObject) value, done);
        }
        if (RealmList.class.isAssignableFrom(field.getType())) {
            // A stored list is never null; an unset list reads as empty.
            RealmList<Object> list = new RealmList<>();
            if (value != null) {
                for (Object element : (List<?>) value) {
                    list.add(element instanceof RealmObject
                            ? upsert((RealmObject) element, done) : element);
                }
            }
            return list;
        }
        return value;
    }

    /**
     * Removes the given stored objects (an identity set). Links to them become null and lists drop
     * them.
     */
    synchronized void delete(final Set<RealmObject> deleted) {
        if (deleted.isEmpty()) {
            return;
        }
        for (RealmObject object : deleted) {
            Class<?> cls = object.getClass();
            List<RealmObject> table = mTables.get(cls);
            for (int i = table == null ? -1 : table.size() - 1; i >= 0; i--) {
                if (table.get(i) == object) {
                    table.remove(i);
                }
            }
            Field keyField = primaryKey(cls);
            if (keyField != null) {
                keys(cls).remove(get(keyField, object));
            }
            object.mStore = null;
        }
        for (List<RealmObject> table : mTables.values()) {
            for (RealmObject object : table) {
                for (Field field : fields(object.getClass()).values()) {
                    Object value = get(field, object);
                    if (value instanceof RealmObject && deleted.contains(value)) {
                        set(field, object, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(element -> deleted.contains(element));
                    }
                }
            }
        }
    }

    /**
     * Forgets every stored object, as deleting the database file does.
     */
    synchronized void clear() {
        for (List<RealmObject> table : mTables.values()) {
            for (RealmObject object : table) {
                object.mStore = null;
            }
        }
        mTables.clear();
        mKeys.clear();
    }

    private void add(Class<?> cls, RealmObject object) {
        List<RealmObject> table = mTables.get(cls);
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(cls, table);
        }
        table.add(object);
        Field keyField = primaryKey(cls);
        if (keyField != null) {
            keys(cls).put(get(keyField, object), object);
        }
        object.mStore = this;
    }

    private Map<Object, RealmObject> keys(Class<?> cls) {
        Map<Object, RealmObject> keys = mKeys.get(cls);
        if (keys == null) {
            keys = new HashMap<>();
            mKeys.put(cls, keys);
        }
        return keys;
    }

    private static Object[] saveFields(RealmObject object) {
        List<Object> saved = new ArrayList<>();
        for (Field field : fields(object.getClass()).values()) {
            Object value = get(field, object);
            saved.add(value);
            saved.add(value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : null);
        }
        return saved.toArray();
    }

    @SuppressWarnings("unchecked")
    private static void restoreFields(RealmObject object, Object[] saved) {
        int i = 0;
        for (Field field : fields(object.getClass()).values()) {
            Object value = saved[i++];
            Object elements = saved[i++];
            set(field, object, value);
            if (value instanceof RealmList) {
                ((RealmList<Object>) value).clear();
                ((RealmList<Object>) value).addAll((List<Object>) elements);
            }
        }
    }

    // endregion

    // region Reflection

    /**
     * The stored fields of a class by name: declared fields of the class and its superclasses up
     * to RealmObject, without static, transient and @Ignore ones.
     */
    static synchronized Map<String, Field> fields(Class<?> cls) {
        Map<String, Field> fields = FIELDS.get(cls);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class;
                    c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)
                            || fields.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            FIELDS.put(cls, fields);
        }
        return fields;
    }

    static Field primaryKey(Class<?> cls) {
        for (Field field : fields(cls).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Checks that a dotted field path names stored fields, following links and list elements.
     *
     * @throws IllegalArgumentException if a name on the path is not a stored field
     */
    static void checkPath(Class<?> cls, String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Non-empty field name required.");
        }
        for (String name : path.split("\\.")) {
            if (cls == null) {
                return;
            }
            Field field = fields(cls).get(name);
            if (field == null) {
                throw new IllegalArgumentException(
                        "Invalid field name: '" + name + "' in '" + path + "'");
            }
            cls = field.getType();
            if (List.class.isAssignableFrom(cls)) {
                Type type = field.getGenericType();
                cls = type instanceof ParameterizedType
                        && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class
                        ? (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0] : null;
            }
        }
    }

    /**
     * The values at the end of a dotted path. A null link gives none; a list gives those of every
     * element.
     */
    static void collect(Object object, String[] path, int index, List<Object> out) {
        if (index == path.length) {
            out.add(object);
            return;
        }
        if (object == null) {
            return;
        }
        if (object instanceof List) {
            for (Object element : (List<?>) object) {
                collect(element, path, index, out);
            }
            return;
        }
        Field field = fields(object.getClass()).get(path[index]);
        if (field != null) {
            collect(get(field, object), path, index + 1, out);
        }
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> cls) {
        try {
            java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls + " needs a constructor without arguments", e);
        }
    }

    // endregion
}
