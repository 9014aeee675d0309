// Stand-in for Realm Java (io.realm): in-memory, only the members this app calls.
package io.realm;

import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.MeasurementUnit;

/**
 * The accessors Realm's generated proxy of PressureForDropletSize overrides.
 */
public interface app_garvovex_tarmac_io_pentair_domain_PressureForDropletSizeRealmProxyInterface {

    MeasurementUnit realmGet$measurementUnit();
    String realmGet$pressure();
    DropletSize realmGet$size();
    void realmSet$measurementUnit(MeasurementUnit measurementUnit);
    void realmSet$pressure(String pressure);
    void realmSet$size(DropletSize size);
}
