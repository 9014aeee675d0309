/*
 * Reads a pressure transducer over Bluetooth LE and reports readings to a listener as BigDecimal
 * values. A read chain keeps one GATT request in flight at a time. readPressure finds the
 * transducer service, discovering services first if it is absent. It reads the pressure
 * characteristic, then the format descriptor for the decimal exponent, then pressure again, then
 * temperature. It then queues notification descriptor writes that onDescriptorWrite sends one by
 * one. Each later pressure notification that passes a 500 ms throttle re-arms a main-looper timer,
 * and ten seconds without one disconnects and broadcasts DEVICE_NOT_RESPONDING.
 */
package app.garvovex.tarmac.io.garvovex.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;

import io.tarmac.commons.utils.LogUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransducerImpl extends BaseBluetoothImpl implements TransducerMgt{

    private static final String TAG = TransducerImpl.class.getSimpleName();

    private static final String PROTOCOL_ENCODING = "UTF-8";

    /**
     * Milliseconds without an accepted pressure notification before MyTimers disconnects; 10000
     * gives ten seconds.
     */
    private static final long READ_TIMEOUT = 10000;

    private static final UUID PRESSURE_FORMAT_CHARACTERISTIC_UUID =
            UUID.fromString("00002904-0000-1000-8000-00805f9b34fb");

    private static final UUID TRANSDUCER_SERVICE_UUID =
            UUID.fromString("cc4a6a80-51e0-11e3-b451-0002a5d5c51b");
    private static final UUID PRESSURE_CHARACTERISTIC_UUID =
            UUID.fromString("835ab4c0-51e4-11e3-a5bd-0002a5d5c51b");
    private static final UUID PRESSURE_DESCRIPTER_CHARACTERISTIC_UUID =
            UUID.fromString("b53671a0-c570-11e3-a526-0002a5d5c51b");
    private static final UUID ZERO_PRESSURE_CHARACTERISTIC_UUID =
            UUID.fromString("8cd67da0-da9b-11e3-9087-0002a5d5c51b");
    private static final UUID TEMPERATURE_CHARACTERISTIC_UUID =
            UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    private static final UUID INTERVAL_CHARACTERISTIC_UUID =
            UUID.fromString("00002904-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_NUMBER_CHARACTERISTIC_UUID =
            UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

    private static final UUID FIRMWARE_CHARACTERISTIC_UUID =
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE_UUID =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_CHARACTERISTIC_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private TransducerListener mListener;
    private BluetoothGattService mService;
    private BluetoothGattCharacteristic mPressureCharacteristic;
    private BluetoothGattCharacteristic mTemperatureCharacteristic;
    /**
     * Pending notification descriptor writes, each paired with the gatt to write through.
     * readPressure replaces it with a fresh map, and being a HashMap it gives no fixed write
     * order.
     */
    private Map<BluetoothGattDescriptor, BluetoothGatt> mDescriptorWriteQueue;

    private byte[] pressureRaw;
    private int userDescription;
    private Double pressure;
    /**
     * Decimal exponent taken from the format descriptor; it stays null until a descriptor read
     * succeeds, and while it is null no pressure is reported.
     */
    private Integer pressureExponent;
    /**
     * Time in ms of the last accepted pressure notification, used for the 500 ms throttle.
     */
    private long lastUpdate;

    /**
     * Runs readPressure off the thread that calls setListener.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Handler mTimerHandler = new MyTimers(Looper.getMainLooper());

    public TransducerImpl(Context context, SprayDevice device, BluetoothAdapter bluetoothAdapter) {
        super(context, device, bluetoothAdapter);
    }

    /**
     * Cancels any pending timeout and starts a new 10 s countdown, so the timer fires only after a
     * full quiet period.
     */
    private void resetTimeoutTimer(){
        mTimerHandler.removeMessages(MyTimers.TIMER);
        mTimerHandler.sendEmptyMessageDelayed(MyTimers.TIMER, READ_TIMEOUT);
    }

    @Override
    public void disconnect() {
        // Drops the pending timeout so an explicit disconnect is not followed by a second
        // disconnect and a not-responding broadcast.
        mTimerHandler.removeMessages(MyTimers.TIMER);
        super.disconnect();
    }
    
    @Override
    protected BluetoothGattCallback createGattCallback() {
        return new BaseBluetoothGattCallback(){
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // Re-enters the read chain, which finishes the case where readPressure found no
                // transducer service and asked for discovery.
                readPressure();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Log.d(TAG, "onCharacteristicRead " + characteristic);
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    if (characteristic.getUuid().equals(PRESSURE_CHARACTERISTIC_UUID)) {
                        pressureRaw = characteristic.getValue();
                        // The exponent is fetched until a read gives one; after the descriptor
                        // read, pressure is read again and takes the else branch once it is known.
                        if (pressureExponent == null) {
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(PRESSURE_FORMAT_CHARACTERISTIC_UUID);
                            mBluetoothGatt.readDescriptor(descriptor);
                        } else {
                            firePressure();
                            mTemperatureCharacteristic = mService.getCharacteristic(TEMPERATURE_CHARACTERISTIC_UUID);
                            // Starting the temperature read from this callback keeps only one GATT
                            // request outstanding, as Android's Bluetooth stack handles one at a
                            // time.
                            gatt.readCharacteristic(mTemperatureCharacteristic);
                        }
                    }else if(characteristic.getUuid().equals(TEMPERATURE_CHARACTERISTIC_UUID)){
                        // Notifications are enabled only after the first full read. Each call
                        // queues a descriptor write, and writeNextDescriptor sends the first of
                        // them.
                        setCharacteristicNotification(gatt, mPressureCharacteristic);
                        setCharacteristicNotification(gatt, mTemperatureCharacteristic);
                        writeNextDescriptor();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                long now = System.currentTimeMillis();
                // Throttle pressure updates to at most one every 500 ms
                if(now - lastUpdate > 500) {
                    if (characteristic.getUuid().equals(PRESSURE_CHARACTERISTIC_UUID)) {
                        lastUpdate = now;
                        resetTimeoutTimer();
                        pressureRaw = characteristic.getValue();
                        firePressure();
                    }
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);

                Log.d(TAG, "onDescriptorRead: " + descriptor.getUuid() + " value: " + descriptor.getValue());
                UUID uuid = descriptor.getUuid();
                if(uuid.equals(PRESSURE_FORMAT_CHARACTERISTIC_UUID)){
                    Log.d(TAG, "PressureDescriptor value:" + bytesToHex(descriptor.getValue()));
                    // On failure parsePressureFormat returns -1 << 16, that is -65536. No signed
                    // byte can equal that, so the check below tells failure apart from any real
                    // exponent.
                    int exponent = parsePressureFormat(descriptor.getValue());
                    // A failed read leaves the exponent unknown, so the pressure read below
                    // fetches it again.
                    if (exponent != -1 << 16)
                        pressureExponent = exponent;
                    gatt.readCharacteristic(mPressureCharacteristic);
                }
                else if(uuid.equals(PRESSURE_DESCRIPTER_CHARACTERISTIC_UUID))
                    userDescription = parsePressureFormat(descriptor.getValue());
                // Runs after either descriptor read, but reports nothing while the exponent is
                // still unknown.
                firePressure();
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Log.d(TAG, "onDescriptorWrite: " + descriptor.getUuid() + " value: " + descriptor.getValue());
                // Each completed write, whatever its status, sends the next queued one, so the
                // queue drains one write at a time.
                writeNextDescriptor();
            }
        };
    }

    /**
     * Writes the first remaining entry and removes it; an empty queue ends the chain.
     */
    private void writeNextDescriptor(){
        Iterator<Map.Entry<BluetoothGattDescriptor, BluetoothGatt>> iterator =
                mDescriptorWriteQueue.entrySet().iterator();
        if(iterator.hasNext()){
            Map.Entry<BluetoothGattDescriptor, BluetoothGatt> entry = iterator.next();
            entry.getValue().writeDescriptor(entry.getKey());
            iterator.remove();
        }
    }

    /**
     * Reports only when a listener is set, raw bytes exist and the exponent is known; it also
     * stores the result in pressure.
     */
    private void firePressure() {
        if(mListener != null){
            if(pressureRaw != null) {
                pressure = parsePressureValue(pressureRaw);
                if(pressure == null)
                    return;
                // valueOf takes the double's shortest decimal form, so 12.3 stays 12.3.
                mListener.pressureChanged(BigDecimal.valueOf(pressure));
            }
        }
    }

    /**
     * Returns byte 1 as the signed exponent, as in the Bluetooth presentation format descriptor. A
     * null or shorter array throws inside the try and yields -65536.
     */
    public int parsePressureFormat(byte[] bytes) {
        int u = -1 << 16;
        try{
            int x = bytes[1];
            u = (x > 127) ? x - 256 : x;
        }
        catch (Exception e){
            LogUtil.e(TAG, "Error parsing Pressure Format", e);
        }
        return u;
    }

    /**
     * Reads the first two bytes as a big-endian signed 16-bit count, with the high byte signed and
     * the low byte unsigned, then scales it by ten to the exponent. Returns null when the exponent
     * is unknown or parsing fails.
     */
    private Double parsePressureValue(byte[] bytes) {
        Double u = null;
        try {
            if(pressureExponent == null)
                return null;
            int p0 = bytes[0];
            int p1 = bytes[1];
            p0 = (p0 > 127) ? p0 - 256 : p0;
            // Example: bytes 0xFF, 0x9C give p0 = -1 and p1 = 156, so f = -256 + 156 = -100.
            p1 = (p1 >= 0) ? p1 : p1 + 256;
            double f = p0 * 256 + p1;
            // Scaled in decimal, so 123 with exponent -1 gives the double nearest 12.3.
            u = new BigDecimal(f).scaleByPowerOfTen(pressureExponent).doubleValue();
        }
        catch (Exception e){
            LogUtil.e(TAG, "Error parsing pressure", e);
        }
        return u;
    }

    @Override
    public void setListener(TransducerListener listener) {
        // A null listener is stored, which makes firePressure report nothing, but it starts no
        // read.
        mListener = listener;
        if(listener == null)
            return;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                readPressure();
            }
        });
    }

    private void readPressure(){
        try{
            // Recreated on each run, which discards writes queued by an earlier chain.
            mDescriptorWriteQueue = new HashMap<>();
            for(BluetoothGattService service : mBluetoothGatt.getServices())
                Log.d(TAG, "ServiceUUID: " + service.getUuid().toString());
            mService = mBluetoothGatt.getService(TRANSDUCER_SERVICE_UUID);
            // When the service is absent, discovery is requested and onServicesDiscovered calls
            // back here.
            if(mService == null)
                mBluetoothGatt.discoverServices();
            else {
                mPressureCharacteristic = mService.getCharacteristic(PRESSURE_CHARACTERISTIC_UUID);
                mBluetoothGatt.readCharacteristic(mPressureCharacteristic);
            }
        }
        catch (RuntimeException e){
            LogUtil.e(TAG, "", e);
        }
    }

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Turns each byte into two uppercase hex digits, so 0x0A, 0xFF gives 0AFF. Masking with 0xFF
     * keeps negative bytes from producing a negative index, and null in gives null out.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Enables the characteristic locally, then queues a client configuration descriptor write. It
     * chooses indications when the characteristic supports them and notifications otherwise.
     * Without that descriptor nothing is queued, and keying the map by descriptor means a repeat
     * call replaces the earlier entry.
     */
    public void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            if(descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                mDescriptorWriteQueue.put(descriptor, gatt);
            }
        } else if(descriptor != null){
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mDescriptorWriteQueue.put(descriptor, gatt);
        }
    }
    
    /**
     * Runs on the main looper. The timer is first armed by the first accepted pressure
     * notification, and TIMER is handled only when a full delay passes without another reset or a
     * disconnect.
     */
    class MyTimers extends Handler{
        
        static final int TIMER = 0;
        
        MyTimers(Looper looper){
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == TIMER){
                disconnect();
                broadcastUpdate(DEVICE_NOT_RESPONDING);
            }
        }
    }
    
}
