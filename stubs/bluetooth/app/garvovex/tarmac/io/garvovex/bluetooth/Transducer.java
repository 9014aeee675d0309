// Stand-in for the pressure transducer, a BLE peripheral whose Device Information service
// (0x180A) gives a model number (0x2A24) beginning with "TDWLB". Its transducer service
// (cc4a6a80-…) carries the pressure (835ab4c0-…: big-endian signed 16 bits, with a presentation
// format descriptor 0x2904 whose exponent -1 makes them tenths of PSI) and the temperature
// measurement (0x2A1C), both readable and notifying once the app writes their client configuration
// descriptor (0x2902). The line pressure sweeps between 10 and 70 PSI, 10 PSI a second, and each
// reading is notified; stop() ends the readings, as a transducer that no longer answers. With
// notifyTemperature() each reading also notifies the temperature, just before the pressure, and
// failFormatRead() fails the app's next read of the format descriptor.
package app.garvovex.tarmac.io.garvovex.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Transducer extends Peripheral {

    private static final long READING_INTERVAL = 1000;
    private static final int MIN_TENTHS_PSI = 100;
    private static final int MAX_TENTHS_PSI = 700;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic mPressure;
    private final BluetoothGattDescriptor mFormat;
    private final BluetoothGattCharacteristic mTemperature;
    private int mTenthsPsi = 300;
    private int mStep = 100;
    private boolean mStopped;
    private boolean mTemperatureNotified;

    public Transducer(String address, String name) {
        super(address, name);
        BluetoothGattService info = addService("0000180a-0000-1000-8000-00805f9b34fb");
        addCharacteristic(info, "00002a24-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ)
                .setValue("TDWLB-100");
        BluetoothGattService transducer = addService("cc4a6a80-51e0-11e3-b451-0002a5d5c51b");
        int readAndNotify = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        mPressure = addCharacteristic(transducer, "835ab4c0-51e4-11e3-a5bd-0002a5d5c51b", readAndNotify);
        // Format sint16 (0x0E), exponent -1, unit psi (0x27A5, little-endian), SIG namespace, no description.
        mFormat = descriptor("00002904-0000-1000-8000-00805f9b34fb", new byte[] {0x0E, -1, (byte) 0xA5, 0x27, 0x01, 0x00, 0x00});
        mPressure.addDescriptor(mFormat);
        mPressure.addDescriptor(descriptor("00002902-0000-1000-8000-00805f9b34fb", new byte[] {0x00, 0x00}));
        mTemperature = addCharacteristic(transducer, "00002a1c-0000-1000-8000-00805f9b34fb", readAndNotify);
        // Flags 0 (Celsius), then 21.5 as an IEEE-11073 FLOAT: mantissa 215, exponent -1.
        mTemperature.setValue(new byte[] {0x00, (byte) 0xD7, 0x00, 0x00, (byte) 0xFF});
        mTemperature.addDescriptor(descriptor("00002902-0000-1000-8000-00805f9b34fb", new byte[] {0x00, 0x00}));
        measure();
    }

    private static BluetoothGattDescriptor descriptor(String uuid, byte[] value) {
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(UUID.fromString(uuid),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        descriptor.setValue(value);
        return descriptor;
    }

    /** Takes one reading of the line pressure, notifies it, and moves the pressure on. */
    private void measure() {
        if (mStopped) {
            return;
        }
        if (mTemperatureNotified) {
            notify(mTemperature, mTemperature.getValue());
        }
        byte[] value = {(byte) (mTenthsPsi >> 8), (byte) mTenthsPsi};
        mPressure.setValue(value);
        notify(mPressure, value);
        if (mTenthsPsi + mStep > MAX_TENTHS_PSI || mTenthsPsi + mStep < MIN_TENTHS_PSI) {
            mStep = -mStep;
        }
        mTenthsPsi += mStep;
        mMain.postDelayed(this::measure, READING_INTERVAL);
    }

    /** From now on each reading notifies the temperature too, just before the pressure. */
    public void notifyTemperature() {
        mTemperatureNotified = true;
    }

    /** The app's next read of the pressure's format descriptor fails. */
    public void failFormatRead() {
        failNextRead(mFormat);
    }

    /** The transducer stops answering: no more readings are taken or notified. */
    public void stop() {
        mStopped = true;
    }
}
