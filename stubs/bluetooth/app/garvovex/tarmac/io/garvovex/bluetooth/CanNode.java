// Stand-in for the CAN node, a BLE peripheral known by its advertised name, with a serial service
// (6e400001-…): the app writes to RX (6e400002) and the node notifies on TX (6e400003) once the
// app has written TX's client configuration descriptor (0x2902).
package app.garvovex.tarmac.io.garvovex.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class CanNode extends Peripheral {

    public CanNode(String address, String name) {
        super(address, name);
        BluetoothGattService serial = addService("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        addCharacteristic(serial, "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        addCharacteristic(serial, "6e400003-b5a3-f393-e0a9-e50e24dcca9e", BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    }
}
