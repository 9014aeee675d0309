// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm.internal;

/**
 * Marks Realm's generated proxy subclasses. The store here never creates proxies, so domain
 * constructors never see one at run time.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
