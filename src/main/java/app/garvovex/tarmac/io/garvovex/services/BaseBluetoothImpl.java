/*
 * Base for a Bluetooth LE link to one spray device. connect() opens a GATT connection, using the
 * device's id as its address, and a callback supplied by the subclass and built on the inner base
 * callback drives the state and service discovery. Progress is kept in one state field and
 * announced as in-process broadcasts that carry only an action string. The order is connect, then
 * the asynchronous connected callback, which starts discovery, then the services-discovered
 * broadcast; the disconnected callback closes the handle, so reconnecting needs a new connect().
 */
package app.garvovex.tarmac.io.garvovex.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;

import java.util.UUID;

public abstract class BaseBluetoothImpl implements SprayDeviceMgt {

    public final static String ACTION_GATT_CONNECTING =
            "app.garvovex.tarmac.io.garvovex.services.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_CONNECTED =
            "app.garvovex.tarmac.io.garvovex.services.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "app.garvovex.tarmac.io.garvovex.services.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "app.garvovex.tarmac.io.garvovex.services.ACTION_GATT_SERVICES_DISCOVERED";

    public final static String DEVICE_NOT_RESPONDING =
            "app.garvovex.tarmac.io.garvovex.services.DEVICE_NOT_RESPONDING";

    protected BluetoothGatt mBluetoothGatt;

    public static final UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public static final UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    // Device Information Service
    public static final UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Holds the same UUID string as DIS_UUID, so both constants identify the same service.
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    // model number
    public static final UUID MODEL_CHARACTERISTIC_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

    // manufacturer name
    public static final UUID MANUFACTURER_CHARACTERISTIC_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    private final static String TAG = BaseBluetoothImpl.class.getSimpleName();

    protected BluetoothAdapter mBluetoothAdapter;

    /**
     * Starts as Disconnected; it is written by connect() and by the connection callback, and read
     * through getState().
     */
    private SprayDeviceMgt.State mConnectionState = SprayDeviceMgt.State.Disconnected;

    private SprayDevice mSprayDevice;
    private Context mContext;

    public BaseBluetoothImpl(Context ctx, SprayDevice sprayDevice,
                             BluetoothAdapter bluetoothAdapter) {
        mContext = ctx;
        mSprayDevice = sprayDevice;
        mBluetoothAdapter = bluetoothAdapter;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     *         is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    @Override
    public boolean connect() {

        final String address = mSprayDevice.getId();

        // The device id is passed directly as the Bluetooth address, so it must be in the address
        // format the adapter expects.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(mContext, false, createGattCallback());
        Log.d(TAG, "Trying to create a new connection.");
        // The state becomes Connecting as soon as the request is issued. Connected or Disconnected
        // arrives later through onConnectionStateChange, so a true return does not mean the link
        // is up.
        mConnectionState = SprayDeviceMgt.State.Connecting;
        broadcastUpdate(ACTION_GATT_CONNECTING);
        return true;
    }

    /**
     * Subclasses supply the callback for each connection; extending BaseBluetoothGattCallback
     * keeps the state updates and broadcasts below.
     */
    protected abstract BluetoothGattCallback createGattCallback();

    @Override
    public void disconnect() {
        // Only asks the stack to disconnect; the state and the handle change when the disconnected
        // callback runs. After close() this returns early.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    @Override
    public SprayDeviceMgt.State getState() {
        return mConnectionState;
    }

    protected void broadcastUpdate(final String action) {
        // The intent carries only the action, so receivers learn what happened but not which
        // device it happened to.
        final Intent intent = new Intent(action);
        Log.d(TAG, "broadcastUpdate " + action);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void close() {
        // Clearing the field makes later disconnect() and readCharacteristic() calls no-ops until
        // connect() creates a new handle.
        if (mBluetoothGatt == null) {
            return;
        }
        Log.w(TAG, "mBluetoothGatt closed");
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The value arrives asynchronously in the callback's read handler, not as a return value.
        mBluetoothGatt.readCharacteristic(characteristic);
    }


    /**
     * As an inner class it writes the outer object's state and handle directly.
     */
    protected abstract class BaseBluetoothGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the connected and disconnected states are handled, and the status argument is
            // never checked. Discovery uses the stored handle rather than the gatt argument.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = SprayDeviceMgt.State.Connected;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.i(TAG, "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());
                onConnectionStatusChanged();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The handle is closed before the hook runs, so the hook sees a null handle.
                mConnectionState = SprayDeviceMgt.State.Disconnected;
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                close();
                onConnectionStatusChanged();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The services broadcast is sent only on success; a failure is just logged and leaves
            // the state unchanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "mBluetoothGatt = " + mBluetoothGatt );

                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

    }

    /**
     * Empty by default; it runs after the state field is updated on both connect and disconnect,
     * so an override reads the new state.
     */
    protected void onConnectionStatusChanged() {

    }

}
