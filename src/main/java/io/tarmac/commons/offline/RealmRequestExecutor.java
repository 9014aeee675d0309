/*
 * Contract for running a Realm call on a data value with extra parameters, which reports to a
 * success-only callback.
 */
package io.tarmac.commons.offline;

public interface RealmRequestExecutor {

    <R> void executeRealmCall(R data, RealmCallResult<R> realmCallResult, Object... parameters);

    interface RealmCallResult<R> {

        void success(R responseData, Object... parameters);
    }
}
