/*
 * Wraps one Realm instance and one pending query for a single entity class. Callers add conditions
 * with the apply methods, which replace the stored query with the narrowed one, and then call a
 * get method. Each get method hands the query over through takeQuery and runs it asynchronously,
 * so its conditions never leak into the next lookup.
 */
package app.garvovex.tarmac.io.garvovex.offline;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public abstract class RealmClient<T extends RealmObject> {

    protected Realm realm;
    protected RealmQuery<T> query;
    private Class<T> cls;

    public RealmClient() {
        // The no-class constructor leaves query and cls null, so only the class constructor
        // prepares the query that the apply methods extend.
        realm = Realm.getDefaultInstance();

    }

    public RealmClient(Class<T> cls) {
        this();
        this.cls = cls;
        query = realm.where(cls);
    }

    /**
     * Returns the query built so far and starts a new one, so the conditions of one lookup do not
     * carry over to the next lookup on this client.
     */
    protected RealmQuery<T> takeQuery() {
        RealmQuery<T> built = query;
        query = realm.where(cls);
        return built;
    }


    public RealmResults<T> getAllElements() {
        return takeQuery().findAllAsync();
    }

    public RealmResults<T> getAllElementsSorted(String sortField, boolean sortByAsc) {
        applySort(sortField, sortByAsc);
        return getAllElements();
    }

    /**
     * Each map entry becomes an ANDed equality condition before the sort. Entries with unsupported
     * values add nothing.
     */
    public RealmResults<T> getFilteredElementsSorted(Map<String, Object> filters, String sortField, boolean sortByAsc) {
        if (filters != null) {
            Iterator<String> it = filters.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                applyEqualTo(key, filters.get(key));
            }
        }
        applySort(sortField, sortByAsc);
        return takeQuery().findAllAsync();
    }

    public T getElementById(Integer id) {
        return getElement("id", id);
    }

    public T getFilteredElement(Map<String, Object> filters) {
        if (filters != null) {
            Iterator<String> it = filters.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                applyEqualTo(key, filters.get(key));
            }
        }
        return takeQuery().findFirstAsync();
    }

    public T getElement(String field, Object value) {
        applyEqualTo(field, value);
        return takeQuery().findFirstAsync();
    }

    /**
     * Only Date, Integer and String values add a condition. A null or any other type is ignored,
     * so that filter then matches everything.
     */
    protected void applyEqualTo(String field, Object value) {
        if (value instanceof Date) {
            query = query.equalTo(field, (Date) (value));
        } else if (value instanceof Integer) {
            query = query.equalTo(field, (Integer) (value));
        } else if (value instanceof String) {
            query = query.equalTo(field, (String) (value));
        }
    }

    /**
     * Sort and distinct are part of the pending query, so they shape the next lookup's results and
     * are cleared by takeQuery.
     */
    protected RealmClient applySort(String sortField, boolean sortByAsc) {
        query = query.sort(sortField, sortByAsc ? Sort.ASCENDING : Sort.DESCENDING);
        return this;
    }

    protected RealmClient applyDistinct(String field) {
        query = query.distinct(field);
        return this;
    }

    protected RealmClient applyContains(String field, String target, Case _case) {
        query = query.contains(field, target, _case);
        return this;
    }

    /**
     * Makes the conditions before and after it alternatives, so the call must sit between two
     * conditions.
     */
    protected RealmClient applyOr() {
        query = query.or();
        return this;
    }

}
