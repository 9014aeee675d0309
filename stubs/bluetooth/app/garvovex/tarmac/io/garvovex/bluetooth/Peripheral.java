// Stand-in for a BLE peripheral within range of the phone: it advertises its address and name to
// every LE scan the app runs, accepts GATT connections and serves its GATT services. Robolectric's
// ShadowBluetoothGatt answers each request the moment the app makes it; Link hands every answer to
// the app's callback later, on the main looper, as Android does.
package app.garvovex.tarmac.io.garvovex.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class Peripheral {

    private static final long ADVERTISING_INTERVAL = 1000;
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final BluetoothDevice mDevice;
    private final byte[] mAdvertisement;
    private final List<BluetoothGattService> mServices = new ArrayList<>();
    private final List<Link> mLinks = new ArrayList<>();
    private final Set<BluetoothGattDescriptor> mFailingReads = new HashSet<>();

    protected Peripheral(String address, String name) {
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(mDevice).setName(name);
        // One AD structure: the complete local name (type 0x09).
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        mAdvertisement = new byte[bytes.length + 2];
        mAdvertisement[0] = (byte) (bytes.length + 1);
        mAdvertisement[1] = 0x09;
        System.arraycopy(bytes, 0, mAdvertisement, 2, bytes.length);
        shadowOf(mDevice).setGattConnectionInterceptor(this::accept);
        mMain.post(this::advertise);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    protected BluetoothGattService addService(String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mServices.add(service);
        return service;
    }

    protected static BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(mDevice, -60, mAdvertisement);
        }
        mMain.postDelayed(this::advertise, ADVERTISING_INTERVAL);
    }

    /** Takes a connection the app opened with connectGatt. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : mServices) {
            shadow.addDiscoverableService(service);
        }
        Link link = new Link(gatt, shadow.getGattCallback());
        mLinks.add(link);
        shadow.setGattCallback(link);
        shadow.notifyConnection(mDevice.getAddress());
    }

    /**
     * Notifies of the characteristic's new value the open connections that enabled it by writing
     * its client configuration descriptor (0x2902).
     */
    protected void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        for (Link link : new ArrayList<>(mLinks)) {
            if (link.mSubscribed.contains(characteristic)) {
                mMain.post(() -> {
                    // As BluetoothGatt does, the characteristic takes the value before the callback.
                    characteristic.setValue(value);
                    link.mApp.onCharacteristicChanged(link.mGatt, characteristic, value);
                });
            }
        }
    }

    /** The open connections refuse the app's writes from now on, as a link busy with another request does. */
    public void busy() {
        for (Link link : mLinks) {
            shadowOf(link.mGatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        }
    }

    /** The app's next read of the descriptor fails. */
    protected void failNextRead(BluetoothGattDescriptor descriptor) {
        mFailingReads.add(descriptor);
    }

    /** A write of the app to one of the characteristics, on the thread that wrote it. */
    protected void written(BluetoothGattCharacteristic characteristic, byte[] value) {
    }

    /** The peripheral's end of one connection. */
    protected class Link extends BluetoothGattCallback {
        private final BluetoothGatt mGatt;
        private final BluetoothGattCallback mApp;
        private final Set<BluetoothGattCharacteristic> mSubscribed = new HashSet<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            mGatt = gatt;
            mApp = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                mLinks.remove(this);
            }
            mMain.post(() -> mApp.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mMain.post(() -> mApp.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            mMain.post(() -> mApp.onCharacteristicRead(gatt, characteristic, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            mMain.post(() -> mApp.onCharacteristicWrite(gatt, characteristic, status));
            written(characteristic, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            if (mFailingReads.remove(descriptor)) {
                // On a phone the app's copy of the descriptor then has no value.
                mMain.post(() -> {
                    descriptor.setValue(null);
                    mApp.onDescriptorRead(gatt, descriptor, BluetoothGatt.GATT_FAILURE, new byte[0]);
                    descriptor.setValue(value);
                });
                return;
            }
            mMain.post(() -> mApp.onDescriptorRead(gatt, descriptor, status, value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CLIENT_CONFIGURATION)) {
                // Bit 0 enables notifications, bit 1 indications; zeros disable both.
                if (descriptor.getValue()[0] != 0) {
                    mSubscribed.add(descriptor.getCharacteristic());
                } else {
                    mSubscribed.remove(descriptor.getCharacteristic());
                }
            }
            mMain.post(() -> mApp.onDescriptorWrite(gatt, descriptor, status));
        }
    }
}
