/*
 * A Realm-stored record that pairs a pressure with a measurement unit and a droplet size. The
 * Parceler annotation names the Realm proxy class as an implementation, so proxies parcel through
 * the same wrapper. Public getters read through the realmGet$ accessors, so a Realm proxy subclass
 * that overrides them supplies stored values.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.app_garvovex_tarmac_io_pentair_domain_PressureForDropletSizeRealmProxy;
import io.realm.app_garvovex_tarmac_io_pentair_domain_PressureForDropletSizeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.tarmac.commons.utils.BigDecimalUtils;

import java.math.BigDecimal;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN, implementations = app_garvovex_tarmac_io_pentair_domain_PressureForDropletSizeRealmProxy.class, analyze = {PressureForDropletSize.class})
public class PressureForDropletSize extends RealmObject
        implements app_garvovex_tarmac_io_pentair_domain_PressureForDropletSizeRealmProxyInterface {

    // Kept as text; getPressure turns it into a BigDecimal on each call.
    private String pressure;
    private MeasurementUnit measurementUnit;
    private DropletSize size;

    // A Realm proxy instance gets its object context injected as it is built; a plain instance
    // skips this.
    public PressureForDropletSize() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // Converted on every call, so callers get a new BigDecimal each time rather than a cached one.
    public BigDecimal getPressure() {
        return BigDecimalUtils.fromString(realmGet$pressure());
    }

    // Backed by the field named size.
    public DropletSize getDropletSize() {
        return realmGet$size();
    }

    public MeasurementUnit getMeasurementUnit() {
        return realmGet$measurementUnit();
    }

    // The realmGet$ and realmSet$ methods implement the proxy interface and are the only paths to
    // the fields.
    @Override
    public MeasurementUnit realmGet$measurementUnit() {
        return measurementUnit;
    }

    @Override
    public String realmGet$pressure() {
        return pressure;
    }

    @Override
    public DropletSize realmGet$size() {
        return size;
    }

    @Override
    public void realmSet$measurementUnit(MeasurementUnit measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    @Override
    public void realmSet$pressure(String pressure) {
        this.pressure = pressure;
    }

    @Override
    public void realmSet$size(DropletSize size) {
        this.size = size;
    }
}
