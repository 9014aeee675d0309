/*
 * Contract for Realm objects that build their own composite key.
 */
package app.garvovex.tarmac.io.garvovex.domain.interfaces;

public interface IRealmObjectHasCompositeKey {
    public void initCompositeKey();
}
