// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A query over the stored objects of one class, or over the elements of a list or results. Like
 * Realm's, it is a builder: each condition changes this query and returns it. Conditions are
 * joined by and, except that or() joins the conditions on either side of it, so
 * a().b().or().c().d() means a and (b or c) and d. A find after a dangling or() throws. Field
 * names may be dotted paths that follow links; through a list the condition holds when any element
 * matches. Filters run first, then sort and distinct in the order they were called. The query runs
 * when a find method is called and can be run again.
 */
public class RealmQuery<E> {

    private final Realm mRealm;
    private final Class<?> mClass;
    private final List<?> mSource;
    /**
     * Groups joined by and; the conditions in a group are joined by or. A condition is {String[]
     * path, Predicate on the value at the end of the path}.
     */
    private final List<List<Object[]>> mGroups = new ArrayList<>();
    private boolean mOr;
    /**
     * Sorts and distincts in call order: {String[] path, Sort, or null for distinct}.
     */
    private final List<Object[]> mDescriptors = new ArrayList<>();

    /**
     * @param realm  the Realm whose table of cls is queried, or null to query source
     * @param cls    the class of the objects, or null when unknown (no field name checks)
     * @param source the objects to query when realm is null
     */
    RealmQuery(Realm realm, Class<?> cls, List<?> source) {
        mRealm = realm;
        mClass = cls;
        mSource = source;
    }

    // region Conditions

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, v -> value == null ? v == null : compareNumbers(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return add(field, v -> Objects.equals(v, value));
    }

    /**
     * Matches when the value equals one of values. No values match nothing.
     */
    public RealmQuery<E> in(String field, Integer[] values) {
        return add(field, v -> {
            for (Integer value : values) {
                if (value == null ? v == null : compareNumbers(v, value) == 0) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> in(String field, String[] values) {
        return add(field, v -> {
            for (String value : values) {
                if (Objects.equals(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(field, v -> {
            if (!(v instanceof String) || value == null) {
                return false;
            }
            String s = (String) v;
            for (int i = 0; i + value.length() <= s.length(); i++) {
                if (s.regionMatches(casing == Case.INSENSITIVE, i, value, 0, value.length())) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> endsWith(String field, String value) {
        return add(field, v -> v instanceof String && value != null && ((String) v).endsWith(value));
    }

    /**
     * A null value never matches.
     */
    public RealmQuery<E> greaterThanOrEqualTo(String field, double value) {
        return add(field, v -> v instanceof Number && compareNumbers(v, value) >= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, double value) {
        return add(field, v -> v instanceof Number && compareNumbers(v, value) <= 0);
    }

    /**
     * Joins the previous condition and the next one by or.
     */
    public RealmQuery<E> or() {
        mOr = true;
        return this;
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        MemoryStore.checkPath(mClass, field);
        Object[] condition = {field.split("\\."), test};
        if (mOr && !mGroups.isEmpty()) {
            mGroups.get(mGroups.size() - 1).add(condition);
        } else {
            List<Object[]> group = new ArrayList<>();
            group.add(condition);
            mGroups.add(group);
        }
        mOr = false;
        return this;
    }

    // endregion

    // region Sort and distinct

    /**
     * Nulls come first in ascending order. Strings sort letter by letter, a lower-case letter just
     * before its upper-case one. A later sort takes precedence; earlier ones break its ties.
     */
    public RealmQuery<E> sort(String field, Sort order) {
        MemoryStore.checkPath(mClass, field);
        mDescriptors.add(new Object[]{field.split("\\."), order});
        return this;
    }

    /**
     * Keeps the first object, in the current order, for each value of field.
     */
    public RealmQuery<E> distinct(String field) {
        MemoryStore.checkPath(mClass, field);
        mDescriptors.add(new Object[]{field.split("\\."), null});
        return this;
    }

    // endregion

    // region Finders

    public RealmResults<E> findAll() {
        return new RealmResults<>(mClass, run());
    }

    /**
     * Runs at once: the results are already loaded.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    /**
     * The first object found, or null if none.
     */
    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Runs at once, like findFirst: the object found (already loaded), or null if none.
     */
    public E findFirstAsync() {
        return findFirst();
    }

    @SuppressWarnings("unchecked")
    private List<E> run() {
        if (mOr) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        List<Object> objects;
        if (mRealm != null) {
            mRealm.checkOpen();
            objects = new ArrayList<Object>(mRealm.store().rows(mClass));
        } else {
            objects = new ArrayList<>(mSource);
        }
        objects.removeIf(object -> !matches(object));
        for (Object[] descriptor : mDescriptors) {
            final String[] path = (String[]) descriptor[0];
            final Sort order = (Sort) descriptor[1];
            if (order != null) {
                objects.sort((a, b) -> {
                    int c = compareValues(first(a, path), first(b, path));
                    return order == Sort.ASCENDING ? c : -c;
                });
            } else {
                Set<Object> seen = new HashSet<>();
                objects.removeIf(object -> !seen.add(first(object, path)));
            }
        }
        return (List<E>) objects;
    }

    @SuppressWarnings("unchecked")
    private boolean matches(Object object) {
        for (List<Object[]> group : mGroups) {
            boolean any = false;
            for (Object[] condition : group) {
                List<Object> values = new ArrayList<>();
                MemoryStore.collect(object, (String[]) condition[0], 0, values);
                for (Object value : values) {
                    any |= ((Predicate<Object>) condition[1]).test(value);
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static Object first(Object object, String[] path) {
        List<Object> values = new ArrayList<>();
        MemoryStore.collect(object, path, 0, values);
        return values.isEmpty() ? null : values.get(0);
    }

    // endregion

    // region Comparing

    private static boolean isIntegral(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /**
     * Compares two numbers by value; anything else is unequal to a number.
     */
    private static int compareNumbers(Object a, Number b) {
        if (!(a instanceof Number)) {
            return -1;
        }
        if (isIntegral(a) && isIntegral(b)) {
            return Long.compare(((Number) a).longValue(), b.longValue());
        }
        return Double.compare(((Number) a).doubleValue(), b.doubleValue());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers(a, (Number) b);
        }
        if (a instanceof String && b instanceof String) {
            String s = (String) a;
            String t = (String) b;
            for (int i = 0; i < Math.min(s.length(), t.length()); i++) {
                int c = weight(s.charAt(i)) - weight(t.charAt(i));
                if (c != 0) {
                    return c;
                }
            }
            return s.length() - t.length();
        }
        return a instanceof Comparable ? ((Comparable) a).compareTo(b) : 0;
    }

    private static int weight(char c) {
        char lower = Character.toLowerCase(c);
        return lower * 2 + (lower != c ? 1 : 0);
    }

    // endregion
}
