// Stand-in for the pressure transducer, a BLE peripheral whose Device Information service
// (0x180A) gives a model number (0x2A24) beginning with "TDWLB". Its transducer service carries
// no characteristic yet: the pressure readings come with the monitoring screen.
package app.garvovex.tarmac.io.garvovex.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class Transducer extends Peripheral {

    public Transducer(String address, String name) {
        super(address, name);
        BluetoothGattService info = addService("0000180a-0000-1000-8000-00805f9b34fb");
        addCharacteristic(info, "00002a24-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ)
                .setValue("TDWLB-100");
        addService("cc4a6a80-51e0-11e3-b451-0002a5d5c51b");
    }
}
