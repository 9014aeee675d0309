// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

/**
 * Order of a query sort.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
