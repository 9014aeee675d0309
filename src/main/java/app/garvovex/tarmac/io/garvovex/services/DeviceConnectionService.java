/*
 * Runs a foreground Android service that finds Bluetooth LE spray devices, keeps them in a map
 * keyed by address, and tells the UI about changes through local broadcasts. A start command runs
 * serviceStartup. It checks BLE support, the adapter and its power; if the adapter is off, it
 * switches it on and waits for the STATE_ON broadcast. It then posts the notification and scans
 * for SCAN_PERIOD ms. Each scan result becomes a SprayDevice whose type comes from its name or
 * from saved metadata. When the scan stops, devices still Unknown are queued and connected to one
 * after another over GATT to read their model string, and a model containing
 * TRANSDUCER_MODEL_PREFIX marks the device as a Transducer. Resolving a type also creates the
 * SprayDeviceMgt that connectTo uses, and turnOff undoes all of this and empties the device list.
 */
package app.garvovex.tarmac.io.garvovex.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.garvovex.tarmac.io.garvovex.DevicesActivity;
import app.garvovex.tarmac.io.garvovex.MainActivity;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.DeviceType;
import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DeviceMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceConnectionService extends Service {
    /**
     * Notification id passed to startForeground; stopForeground(true) in turnOff removes the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 3483;
    /** Broadcast intents **/
    public static final String INTENT_ACTION_UPDATE_DEVICES = "app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService.updateBluetoothDevicesList";
    /**
     * Sent when the system lacks the Bluetooth LE feature; startup then returns without a
     * notification or a scan.
     */
    public static final String INTENT_ACTION_NO_BLE = "app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService.noBle";
    /**
     * Sent when there is no default adapter.
     */
    public static final String INTENT_ACTION_NO_BLUETOOTH = "app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService.bluetooth";
    public static final String INTENT_ACTION_SEARCH_STARTED = "app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService.searchStarted";
    /**
     * Sent after startup and after turnOff; receivers can read isStarted to learn which one
     * happened.
     */
    public static final String INTENT_ACTION_UPDATE_CONNECTION_SERVICE_STATUS = "app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService.updateConnectionServiceStatus";
    public static final String INTENT_ACTION_SEARCH_STOPPED = "app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService.searchStopped";
    /**
     * Action for a start command that shuts the service down instead of starting it.
     */
    public static final String INTENT_ACTION_STOP_SERVICE = "app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService.kill";

    /**
     * Matched anywhere in the upper-cased model string read over GATT, not only at its start.
     */
    public static final String TRANSDUCER_MODEL_PREFIX = "TDWLB";
    private static final String TAG = DeviceConnectionService.class.getSimpleName();
    /**
     * Scan length in milliseconds before the scheduled stop runs.
     */
    private static final long SCAN_PERIOD = 10000;
    private final IBinder mBinder = new LocalBinder();
    private BroadcastReceiver mBluetoothTurningOnReceiver;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from scan start until a stop runnable runs; a requested stop keeps it true until the
     * handler reaches that runnable.
     */
    private boolean mScanning;
    private Handler mHandler;
    private LeScanCallback mLeScanCallback;
    private AppPreferenceManager mAppPreferences;
    /**
     * Every found device, keyed by Bluetooth address, which is also each SprayDevice id; an
     * address is added once, and turnOff empties the map.
     */
    private Map<String, SprayDevice> mDevices = new HashMap<>();
    /**
     * Devices still waiting for their model to be read; the fetch chain ends when this map is
     * empty.
     */
    private Map<String, SprayDevice> mPendingDeviceUUIDsFetch = new HashMap<>();
    /**
     * GATT clients opened for pending fetches, kept so turnOff can close any that are still open.
     */
    private Map<String, BluetoothGatt> mPendingDeviceUUIDsFetchGatts = new HashMap<>();
    private boolean mStarted = false;
    /**
     * Set by turnOnBluetooth so the STATE_ON broadcast resumes startup; both startup and turnOff
     * clear it.
     */
    private boolean mAttemptingToStartup;

    @Override
    public void onCreate() {
        super.onCreate();
        mLeScanCallback = new LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi,
                                 byte[] scanRecord) {
                // The result is handed to mHandler so that addDevice, and its change to mDevices,
                // run on the handler's thread rather than on the scan callback's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addDevice(device, rssi);
                    }
                });
            }
        };
        mAppPreferences = new AppPreferenceManager(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBluetoothTurningOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as STATE_TURNING_ON, which neither branch handles, so
                // such a broadcast is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_TURNING_ON);

                // Only a power-on that this service asked for restarts startup; a power-off shuts
                // the service down only while it is started.
                if (state == BluetoothAdapter.STATE_ON && mAttemptingToStartup) {
                    if (mBluetoothAdapter.isEnabled()) {
                        serviceStartup();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF && mStarted) {
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        turnOff();
                    }
                }
            }
        };
        registerReceiver(mBluetoothTurningOnReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Use services onStartCommand() callback to turn on the Bluetooth scan.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an intent without an action, or any other action counts as a start
        // request; a second start does nothing because serviceStartup returns early once started.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(INTENT_ACTION_STOP_SERVICE)) {
            turnOff();
        } else {
            serviceStartup();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The checks run in order (BLE feature, then adapter, then adapter power). Each failure
     * returns before mStarted is set, so a later start command or the STATE_ON broadcast can try
     * again.
     */
    private void serviceStartup() {
        if (mStarted) {
            return;
        }
        if (!isBLEAvailable()) {
            Intent intent = new Intent(INTENT_ACTION_NO_BLE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!isBluetoothAvailable()) {
            Intent intent = new Intent(INTENT_ACTION_NO_BLUETOOTH);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }
        if (!isBluetoothOn()) {
            // enable() returns before the adapter is on, so startup resumes from the STATE_ON
            // receiver.
            turnOnBluetooth();
            return;
        }
        createServiceNotification();
        // Set before scanning, because addDevice drops results while mStarted is false.
        mStarted = true;
        mAttemptingToStartup = false;
        {
            Intent intent = new Intent(INTENT_ACTION_UPDATE_CONNECTION_SERVICE_STATUS);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Created on the calling thread, which is the main thread for start commands and
        // receivers, so every runnable posted to it runs there.
        mHandler = new Handler();
        scanLeDevice(true);
    }

    /**
     * Queues every device whose type was resolved neither by its name nor by saved metadata, then
     * starts the fetch. For example, after a scan that found a CanNode by name, a device saved as
     * Transducer and one unknown device, only the unknown device is queued.
     */
    private void fetchDevicesUUIDs() {
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            Log.d(TAG, "Bounded device: " + device.getName());
        }
        // A fresh map replaces any queue left over from an earlier scan.
        mPendingDeviceUUIDsFetch = new HashMap<String, SprayDevice>();
        for (SprayDevice device : this.mDevices.values()) {
            /**
             * If not updated from cache, then it means we need to issue a UUIDs fetch
             */
            if (device.getType() == DeviceType.Unknown) {
                this.mPendingDeviceUUIDsFetch.put(device.getId(), device);
            }
        }
        fetchNextDeviceUUIDs();
    }

    /**
     * Opens a GATT connection for one queued device, picked in HashMap order. The chain moves on
     * only after UUIDDeviceScanCallback sees the disconnect and removes that entry, so devices are
     * fetched one after another.
     */
    private void fetchNextDeviceUUIDs() {
        if (this.mPendingDeviceUUIDsFetch.isEmpty()) {
            Log.d(TAG, "UUIDs fetch finished for all devices");
            return;
        }
        /** We will take the first one. **/
        SprayDevice device = this.mPendingDeviceUUIDsFetch.values().iterator().next();
        Log.d(TAG, "NEXT UUIDs for device: " + device.getId());
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(device.getId());
        // autoConnect false asks for a direct connection attempt; the callback holds the
        // SprayDevice, so the read result updates that same object.
        BluetoothGatt connectGatt = bluetoothDevice.connectGatt(this, false, new
                UUIDDeviceScanCallback
                (device));
        // Stored so turnOff can close the connection if the service stops in the middle of a
        // fetch.
        this.mPendingDeviceUUIDsFetchGatts.put(device.getId(), connectGatt);
    }

    /**
     * Sets the type in memory, but saves it only when nothing is saved yet and the type is known,
     * so the first resolved type is the one that persists.
     */
    private void updateDeviceType(SprayDevice device, DeviceType type) {
        device.setType(type);
        DeviceMetadata deviceMetadata = mAppPreferences.getDeviceMetadata(device.getId());
        if (deviceMetadata.getKnownType() == null && type != DeviceType.Unknown) {
            deviceMetadata.setKnownType(type);
            mAppPreferences.saveDeviceMetadata(deviceMetadata);
        }
        /** Create management controllers once we know
         * the device type
         */
        SprayDeviceMgt sprayDeviceMgt = device.getSprayDeviceMgt();
        // A manager is created only once. Unknown matches no case, so such a device keeps a null
        // manager until a later call, such as after a Transducer model read, supplies a known
        // type.
        if (sprayDeviceMgt == null) {
            switch (device.getType()) {
                case CanNode:
                    sprayDeviceMgt = new CanNodeImpl(this, device, mBluetoothAdapter);
                    break;
                case Transducer:
                    sprayDeviceMgt = new TransducerImpl(this, device, mBluetoothAdapter);
                    break;
            }
            device.setSprayDeviceMgt(sprayDeviceMgt);
        }
    }


    /**
     * Puts the service in the foreground; tapping the notification opens DevicesActivity with
     * MainActivity beneath it in the back stack.
     */
    private void createServiceNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder
                .setSmallIcon(R.drawable.icon_main_nav_remote)
                .setContentTitle(getString(R.string.app_name));
        // Creates an explicit intent for the MainActivity of your application
        Intent resultIntent = new Intent(this, MainActivity.class);
        // This ensures that navigating backward from the MainActivity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        Intent runningIntent = new Intent(this, DevicesActivity.class);
        runningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stackBuilder.addNextIntent(runningIntent);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 before this one
        // is made.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        Notification note=  mBuilder.build();
        startForeground(NOTIFICATION_ID, note);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // turnOff returns at once if the service never started; the receiver registered in
        // onCreate is removed either way.
        turnOff();
        unregisterReceivers();
    }

    /**
     * Indicates whether Bluetooth is available
     */
    public boolean isBluetoothAvailable() {
        return mBluetoothAdapter != null;
    }

    /**
     * Indicates weather BLE is available
     */
    public boolean isBLEAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Indicates weather Bluetooth is on
     */
    public boolean isBluetoothOn() {
        // Needs mBluetoothAdapter, which serviceStartup sets before calling this.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Indicates weather we are scanning BLE devices
     */
    public boolean isScanning() {
        return mScanning;
    }

    /**
     * Turns bluetooth on
     */
    public void turnOnBluetooth() {
        Toast.makeText(this, R.string.devices_turning_bluetooth_on, Toast.LENGTH_SHORT).show();
        mBluetoothAdapter.enable();
        mAttemptingToStartup = true;
    }

    /**
     * Start or stop scanning BLE devices
     *
     * @param enable
     */
    public void scanLeDevice(boolean enable) {
        // Returns early before startup has fetched an adapter, when the scan is already in the
        // requested state, or below API 18, where startLeScan is unavailable.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (mScanning == enable) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        if (enable) {
            // Stops scanning after a pre-defined scan period
            mScanning = true;
            LocalBroadcastManager.getInstance(this).sendBroadcast((new Intent(INTENT_ACTION_SEARCH_STARTED)));
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            // Earlier timers stay posted; each one stops whatever scan is running when it fires,
            // and one that finds no scan running does nothing.
            this.postDelayScanStop(SCAN_PERIOD);

        } else {
            // The stop goes through the handler with no delay, so the scan really ends, and the
            // model fetch starts, on a later loop turn.
            this.postDelayScanStop(0);
        }
    }

    private void addFakeTransducer() {
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SprayDevice device = new SprayDevice();
                device.setName("FakeTRansducer");
                device.setInfo("stub");
                device.setId("stub");
                device.setType(DeviceType.Transducer);
                device.setSprayDeviceMgt(new FakeTransducerImpl(DeviceConnectionService.this, device, null));
                device.setCustomName(mAppPreferences.getDeviceMetadata(device.getId()).getCustomName());
                /** Add to list. **/
                DeviceConnectionService.this.mDevices.put(device.getId(), device);
                LocalBroadcastManager.getInstance(DeviceConnectionService.this).sendBroadcast(
                        (new Intent(INTENT_ACTION_UPDATE_DEVICES)));
            }
        }, 2000);

    }

    /**
     * The mScanning check makes every stop runnable after the first one do nothing. The final list
     * update goes out before SEARCH_STOPPED, and the GATT model fetch starts only after scanning
     * has stopped.
     */
    private void postDelayScanStop(long period) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mScanning) {
                    return;
                }
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);

                /** Trigger last device list update as we now know we are stopping the scan **/
                LocalBroadcastManager.getInstance(DeviceConnectionService.this).sendBroadcast((new Intent(INTENT_ACTION_UPDATE_DEVICES)));
                LocalBroadcastManager.getInstance(DeviceConnectionService.this).sendBroadcast((new Intent(INTENT_ACTION_SEARCH_STOPPED)));
                /** Fetch devices UUIDs **/
                fetchDevicesUUIDs();
            }
        }, period);
    }

    public class LocalBinder extends Binder {
        public DeviceConnectionService getService() {
            return DeviceConnectionService.this;
        }
    }

    /**
     * Only the first result for an address creates a device; later advertisements from it,
     * including their rssi, change nothing.
     */
    private void addDevice(BluetoothDevice bluetoothDevice, int rssi) {
        String deviceAddress = bluetoothDevice.getAddress();

        // Results queued before turnOff still arrive here; a turned off service adds none of them.
        if (!mStarted) {
            return;
        }
        if (mDevices.containsKey(deviceAddress)) {
            // Already in the list
            return;
        }
        SprayDevice device = createSprayDevice(bluetoothDevice);

        this.mDevices.put(device.getId(), device);

        LocalBroadcastManager.getInstance(this).sendBroadcast((new Intent(INTENT_ACTION_UPDATE_DEVICES)));
    }

    /**
     * An empty or null name becomes a localized placeholder, the address serves as both id and
     * info, and the type lookup also creates the manager through updateDeviceType.
     */
    private SprayDevice createSprayDevice(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, String.format("Create SprayDevice: %s  TYPE: %d   ADDRS: %s", bluetoothDevice.getName(), bluetoothDevice.getType(), bluetoothDevice.getAddress()));
        SprayDevice device = new SprayDevice();
        String name = bluetoothDevice.getName();
        if (name == null || name.equals("")) {
            name = getString(R.string.devices_device_with_no_name);
        }
        device.setName(name);
        device.setInfo(bluetoothDevice.getAddress());
        device.setId(bluetoothDevice.getAddress());
        DeviceType type = getDeviceType(bluetoothDevice);
        updateDeviceType(device, type);
        /** Get foreign saved identifier **/
        device.setCustomName(mAppPreferences.getDeviceMetadata(device.getId()).getCustomName());
        return device;
    }

    /**
     * Returns a sorted copy, so changing the list does not change the map. Devices are ordered by
     * DeviceType declaration order, then by id as a string; for example, two devices of one type
     * with ids AA:… and BB:… come out AA first.
     */
    public List<SprayDevice> getDeviceList() {
        List<SprayDevice> devicesList = new ArrayList<>(this.mDevices.values());
        Collections.sort(devicesList, new Comparator<SprayDevice>() {
            @Override
            public int compare(SprayDevice lhs, SprayDevice rhs) {
                int compareTo = lhs.getType().compareTo(rhs.getType());
                if (compareTo != 0) {
                    return compareTo;
                }
                return lhs.getId().compareTo(rhs.getId());
            }
        });
        return devicesList;
    }

    /**
     * A name containing cannode in any letter case wins over saved metadata. Otherwise the saved
     * type is used, or else Unknown, which queues the device for a model read after the scan.
     */
    private DeviceType getDeviceType(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice.getName() != null && bluetoothDevice.getName().toLowerCase().contains("cannode")) {
            return DeviceType.CanNode;
        }
        DeviceMetadata deviceMetadata = mAppPreferences.getDeviceMetadata(bluetoothDevice.getAddress());
        DeviceType knownType = deviceMetadata.getKnownType();
        if (knownType != null) {
            return knownType;
        }
        return DeviceType.Unknown;
    }

    /**
     * Returns false only when there is no adapter or no id; the scan is stopped first, and true is
     * returned even if the device was already connected.
     */
    public boolean connectTo(SprayDevice device) {
        if (mBluetoothAdapter == null || device.getId() == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        scanLeDevice(false);
        if (!device.isConnected()) {
            device.getSprayDeviceMgt().connect();
        }
        return true;
    }

    /**
     * Get device with provided ID
     *
     * @param deviceId
     */
    public SprayDevice getSprayDevice(String deviceId) {
        return this.mDevices.get(deviceId);
    }

    /**
     * Stop services and remove controlled devices
     */
    public void turnOff() {
        // Returns at once unless started, so repeated calls from the receiver, the stop command
        // and onDestroy do nothing.
        if (!this.mStarted) {
            return;
        }
        // Emptied before the GATT clients close, so a next() that still runs finds its id gone and
        // starts no further fetch.
        this.mPendingDeviceUUIDsFetch.clear();
        /**
         * Close all current GATTs.
         */
        for (BluetoothGatt bluetoothGatt : this.mPendingDeviceUUIDsFetchGatts.values()) {
            // close() exists only from API 18.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bluetoothGatt.close();
            }
        }
        this.mPendingDeviceUUIDsFetchGatts.clear();
        /**
         * Open connections.
         */
        for (SprayDevice device : this.mDevices.values()) {
            if (device.isConnected()) {
                device.getSprayDeviceMgt().disconnect();
            }
        }
        /** Stop looking for devices **/
        this.scanLeDevice(false);
        stopForeground(true);
        // stopSelf only asks the system to stop the service; the rest of this method still runs.
        stopSelf();
        /** Clear devices list and stop service **/
        this.mDevices.clear();
        mStarted = false;
        mAttemptingToStartup = false;
        {
            Intent intent = new Intent(INTENT_ACTION_UPDATE_CONNECTION_SERVICE_STATUS);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }


    /**
     * GATT callback for one model-string fetch: connect, discover services, read the model
     * characteristic, then disconnect. The disconnected state closes the client and advances the
     * queue.
     */
    class UUIDDeviceScanCallback extends BluetoothGattCallback {
        private SprayDevice mSprayDevice;

        public UUIDDeviceScanCallback(SprayDevice device) {
            this.mSprayDevice = device;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            /** Check that service exist **/
            BluetoothGattService infoService = gatt.getService(BaseBluetoothImpl.DEVICE_INFO_SERVICE_UUID);
            if (infoService == null) {
                gatt.disconnect();
                return;
            }
            BluetoothGattCharacteristic characteristic = infoService.getCharacteristic(BaseBluetoothImpl.MODEL_CHARACTERISTIC_UUID);
            if (characteristic == null) {
                gatt.disconnect();
                return;
            }
            /** Request model read **/
            gatt.readCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothCharacteristic, int status) {
            super.onCharacteristicRead(gatt, bluetoothCharacteristic, status);
            // A failed read, or a different characteristic, leaves the type unchanged, and the
            // connection is dropped below either way. For example, model tdwlb-200 upper-cases to
            // TDWLB-200, which contains the prefix, so the device becomes a Transducer and gets a
            // TransducerImpl.
            if (status == BluetoothGatt.GATT_SUCCESS && bluetoothCharacteristic.getUuid().equals
                    (BaseBluetoothImpl.MODEL_CHARACTERISTIC_UUID)) {
                /** Check format **/
                String model = bluetoothCharacteristic.getStringValue(0);
                Log.d(TAG, "CharRead Device: " + mSprayDevice.getId() + " model: " + model);
                if (model.toUpperCase().contains(TRANSDUCER_MODEL_PREFIX)) {
                    /** Updating device type. **/
                    updateDeviceType(mSprayDevice, DeviceType.Transducer);
                    /** Trigger last device list update as we now know it **/
                    LocalBroadcastManager.getInstance(DeviceConnectionService.this).sendBroadcast
                            ((new Intent(INTENT_ACTION_UPDATE_DEVICES)));
                }
            }
            gatt.disconnect();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "Connection state Changed: " + gatt.getDevice().getAddress() + " newState: " + newState);
            // Any other state is answered with a disconnect, which leads back to the disconnected
            // branch below.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // The client is closed before the queue advances, which releases this connection.
                gatt.close();
                // next() changes the maps that the handler's thread uses, so it runs there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            } else {
                gatt.disconnect();
            }
        }


        /**
         * Advances the queue only if this device is still pending; if it is not, nothing further
         * is started.
         */
        private void next() {
            String deviceId = mSprayDevice.getId();
            if (mPendingDeviceUUIDsFetch.containsKey(deviceId)) {
                Log.d(TAG, "Removing pending UUIDs fetch for: " + deviceId);
                mPendingDeviceUUIDsFetch.remove(deviceId);
                mPendingDeviceUUIDsFetchGatts.remove(deviceId);
                // Posted again so the next connection opens on a later loop turn, after this
                // removal.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchNextDeviceUUIDs();
                    }
                });
            } else {
                Log.d(TAG, "Calling next on already removed pending device: " + deviceId);
            }
        }
    }

    private void unregisterReceivers() {
        unregisterReceiver(mBluetoothTurningOnReceiver);
    }

    public boolean isStarted() {
        return mStarted;
    }
}
