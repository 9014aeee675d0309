/*
 * Generic callback that receives one response of type T.
 */
package app.garvovex.tarmac.io.garvovex.services;

public interface ResponseListener<T> {
    void onResponse(T response);
}
