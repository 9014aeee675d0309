/*
 * Holds a latitude and longitude as strings and returns them as BigDecimal values, parsed through
 * BigDecimalUtils on every getter call.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.tarmac.commons.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class GoogleLocation {

    private String latitude;
    private String longitude;

    public BigDecimal getLongitude() {
        return BigDecimalUtils.fromString(longitude);
    }

    public BigDecimal getLatitude() {
        return BigDecimalUtils.fromString(latitude);
    }
}
