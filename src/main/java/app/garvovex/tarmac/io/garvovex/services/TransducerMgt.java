/*
 * Adds a pressure listener to the spray device management interface, reporting readings as
 * BigDecimal.
 */
package app.garvovex.tarmac.io.garvovex.services;

import java.math.BigDecimal;

public interface TransducerMgt extends SprayDeviceMgt {

    void setListener(TransducerListener listener);

    interface TransducerListener{
        void pressureChanged(BigDecimal pressure);
    }
}
