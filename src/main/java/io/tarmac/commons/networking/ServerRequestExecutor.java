/*
 * Contract for running a Retrofit Call and passing its result to a success-only callback.
 */
package io.tarmac.commons.networking;

import retrofit2.Call;

public interface ServerRequestExecutor {

    <R> void executeServerCall(Call<R> call, ServerCallResult<R> serverCallResult);

    interface ServerCallResult<R> {

        void success(R responseData);
    }
}
