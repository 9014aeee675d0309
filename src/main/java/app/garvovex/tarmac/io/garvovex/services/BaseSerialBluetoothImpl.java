/*
 * Runs a request/response serial channel over a BLE GATT service. sendCommand queues commands, and
 * a worker thread started by connect takes them one at a time. The worker writes each command to
 * the RX characteristic, then waits on this object's monitor until a TX notification brings the
 * reply. Notifications are posted to the main thread, where dataRead stores the reply on the
 * request in flight and wakes the worker. The worker then posts the request's listener back to the
 * main thread. The channel counts as ready only after service discovery has enabled TX
 * notifications and the CCCD write succeeds. A reply still missing after the timeout clears the
 * queue, disconnects and broadcasts DEVICE_NOT_RESPONDING.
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
import android.util.Log;
import android.widget.Toast;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;

import io.tarmac.commons.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class BaseSerialBluetoothImpl extends BaseBluetoothImpl {
    public static final String TAG = BaseSerialBluetoothImpl.class.getSimpleName();
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "app.garvovex.tarmac.io.garvovex.services.DEVICE_DOES_NOT_SUPPORT_UART";
    public static final String DEVICE_SERIAL_CHANNEL_READY = "app.garvovex.tarmac.io.garvovex.services.DEVICE_SERIAL_CHANNEL_READY";

    /**
     * One service carries both directions: commands are written to RX_CHAR_UUID, and replies
     * arrive as notifications on TX_CHAR_UUID.
     */
    public final static UUID
            RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
            RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
            TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Milliseconds between write retries in writeRXCharacteristic. RESPONSE_TIMEOUT is how long,
     * in milliseconds, the worker waits for a reply before it treats the device as not responding.
     */
    public static final long COMMAND_DELAY = 200;
    public static final long RESPONSE_TIMEOUT = 4000;

    /**
     * sendCommand fills this queue from the caller's thread and the worker drains it with take().
     * connect, disconnect and a response timeout all clear it, so queued commands do not survive a
     * reconnect.
     */
    protected BlockingQueue<CommandResquest> mPendingCommands = new LinkedBlockingDeque<>();

    // flag to indicate if serial channel is ready to accept commands
    private boolean mSerialChannelReady;
    /**
     * Only the CCCD write callback sets this to true. disconnect and a Disconnected state set it
     * back to false.
     */
    private Thread mProcessingThread;
    /**
     * Written by the worker on each take() and read by dataRead on the main thread. The two
     * threads meet on this object's monitor.
     */
    private CommandResquest mCurrentRequest;
    /**
     * Stays -1 until the first listener callback has run.
     */
    private long mTimestampLastExecutedCommand = -1;
    /**
     * Main-thread handler used for dataRead, listener callbacks and toasts, so all of them run on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseSerialBluetoothImpl(Context ctx, SprayDevice mDevice, BluetoothAdapter mBluetoothAdapter) {
        super(ctx, mDevice, mBluetoothAdapter);
    }

    @Override
    public boolean connect() {
        // Clearing the queue and interrupting any earlier worker first means commands left from an
        // earlier session are not sent on this one. An interrupt ends a worker that is blocked in
        // take() or wait().
        mPendingCommands.clear();
        if (mProcessingThread != null) {
            mProcessingThread.interrupt();
        }
        mProcessingThread = new MyCommandProcessingThread();
        mProcessingThread.start();
        // The new worker blocks in take() until sendCommand queues something, so it is harmless to
        // start it before the connection exists.
        return super.connect();
    }

    @Override
    protected BluetoothGattCallback createGattCallback() {
        return new BaseBluetoothGattCallback() {

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {
                Log.d(TAG, "onCharacteristicRead " + characteristic);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The bytes are copied before posting so that a later update of the
                    // characteristic cannot change what dataRead receives.
                    final byte[] bValues = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataRead(bValues);
                        }
                    });
                } else {
                    // Handle error
                    LogUtil.e(TAG, "Error reading characteristic " + characteristic);
                }
            }

            // Replies arrive here as TX notifications. Each notification replaces the stored reply
            // rather than appending to it.
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                Log.d(TAG, "onCharacteristicChanged " + characteristic);
                final byte value[] = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataRead(value);
                    }
                });
            }

            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Log.d(TAG, "onCharacteristicWrite " + descriptor);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // serial channel is ready
                    if (descriptor.getUuid().equals(CCCD)) {
                        mSerialChannelReady = true;
                        broadcastUpdate(DEVICE_SERIAL_CHANNEL_READY);
                    }
                } else {
                    // Handle error
                    LogUtil.e(TAG, "Error writing decriptor " + descriptor);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Setup chain: discovery, then enableTXNotification, then the descriptor write,
                // then onDescriptorWrite, which marks the channel ready.
                super.onServicesDiscovered(gatt, status);

                // configure TX_CHAR response
                enableTXNotification();
            }

        };
    }

    /**
     * Runs on the main thread. It stores the reply on the request in flight and wakes the worker
     * waiting on this object's monitor. The method is synchronized because notify() needs the
     * monitor. Data that arrives before the worker has taken any command is dropped.
     */
    private synchronized void dataRead(byte[] response) {
        if (mCurrentRequest == null) {
            return;
        }
        mCurrentRequest.mResponse = response;
        Log.d(TAG, "Command Response: " + new String(mCurrentRequest.mResponse));
        notify();
    }

    public long getTimestampLastExecutedCommand() {
        return mTimestampLastExecutedCommand;
    }

    public synchronized void enableTXNotification() {
        // A device without the serial service or TX characteristic is reported, shown as a toast
        // and disconnected, because no commands could ever get a reply.
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            showMessage(getContext().getString(R.string.devices_no_serial_gatt));
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            disconnect();
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
        if (TxChar == null) {
            showMessage(getContext().getString(R.string.devices_no_serial_gatt));
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            disconnect();
            return;
        }
        // The local notification flag alone is not enough. The CCCD write below asks the
        // peripheral to send notifications, and its result arrives in onDescriptorWrite.
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    @Override
    protected void onConnectionStatusChanged() {
        // Only the Disconnected state clears the ready flag; other state changes leave it as it
        // is.
        if (getState() == SprayDeviceMgt.State.Disconnected) {
            mSerialChannelReady = false;
        }
    }

    public synchronized boolean isSerialChannelReady() {
        return mSerialChannelReady;
    }

    /**
     * Precondition: the channel must be ready, or this throws IllegalStateException. The method
     * only enqueues and does not block, and the listener later runs on the main thread.
     */
    public void sendCommand(byte[] command, CommandResponseListener listener) {
        if (!mSerialChannelReady) {
            throw new IllegalStateException("Serial Channel not ready");
        }
        CommandResquest r = new CommandResquest();
        r.mCommand = command;
        r.mListener = listener;
        mPendingCommands.add(r);
        try {
            Log.d(TAG, "Command added: " + new String(r.mCommand, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "", e);
        }
    }

    class MyCommandProcessingThread extends Thread {

        @Override
        public void run() {
            while (!mProcessingThread.isInterrupted()) {
                //Take a command
                try {
                    // Blocks until a command is queued. An interrupt here ends the worker.
                    mCurrentRequest = mPendingCommands.take();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Interrupted while waiting for a new command");
                    return;
                }

                Log.d(TAG, "Command SENT: " + mCurrentRequest.mCommand);
                // writeRXCharacteristic is synchronized on this object, so dataRead cannot store a
                // reply until the write and its retries finish. The check at the next step catches
                // a reply stored between the write and this block.
                writeRXCharacteristic(mCurrentRequest.mCommand);

                synchronized (BaseSerialBluetoothImpl.this) {
                    if (mCurrentRequest.mResponse == null) {
                        //Then wait for a response
                        try {
                            // wait releases the monitor so that dataRead can store the reply and
                            // call notify. It returns on that notify or after 4000 ms.
                            BaseSerialBluetoothImpl.this.wait(RESPONSE_TIMEOUT);
                        } catch (InterruptedException e) {
                            Log.d(TAG, String.format("Interrupted while waiting for a response for command: %s", new String(mCurrentRequest.mCommand)));
                            return;
                        }
                        // Timeout path: the override of disconnect interrupts mProcessingThread.
                        // When this thread is the current worker, the loop condition is then
                        // false, so the continue ends the loop, and the listener for this request
                        // never runs.
                        if (mCurrentRequest.mResponse == null) {
                            mPendingCommands.clear();
                            BaseSerialBluetoothImpl.this.disconnect();
                            broadcastUpdate(DEVICE_NOT_RESPONDING);
                            continue;
                        }
                    }

                    //Post the command response
                    final CommandResquest commandResquest = mCurrentRequest;
                    Log.d(TAG, "Command listener queued");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Command listener executed");
                            commandResquest.sendResponse();
                        }
                    });
                }
            }
        }
    }

    /**
     * If writeCharacteristic returns false, the write is retried 200 ms apart, for up to 4
     * attempts in total. A missing service or characteristic is broadcast but, unlike in
     * enableTXNotification, does not disconnect. An interrupt ends the retries.
     */
    public synchronized void writeRXCharacteristic(byte[] value) {
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            showMessage(getContext().getString(R.string.devices_no_serial_gatt));
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (RxChar == null) {
            showMessage(getContext().getString(R.string.devices_no_serial_gatt));
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        RxChar.setValue(value);
        // The first write counts as attempt 1, and the loop retries at attempts 1, 2 and 3. That
        // gives four writes in total, with up to 3 × 200 = 600 ms of sleeping, all while holding
        // this object's monitor.
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
        int attempts = 1;
        Log.d(TAG, "Thread " + Thread.currentThread().getName() + " write TXchar - status=" + status);
        while (!status && attempts < 4) {
            try {
                Thread.sleep(COMMAND_DELAY);
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted in device sleep", e);
                // Keep the interrupt for the worker, which ends on it at its wait.
                Thread.currentThread().interrupt();
                return;
            }
            status = mBluetoothGatt.writeCharacteristic(RxChar);
            Log.d(TAG, "Rewrite attempts " + attempts + " TXchar - status=" + status);
            attempts++;
        }
    }

    /**
     * Toasts must be shown on the main thread. Posting lets the worker thread call this method
     * too.
     */
    private void showMessage(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One queued command. dataRead fills mResponse, and sendResponse runs once, on the main
     * thread, only after a reply has arrived.
     */
    class CommandResquest {
        byte[] mCommand;
        byte[] mResponse;
        CommandResponseListener mListener;

        void sendResponse() {
            mListener.onResponse(mCommand, mResponse);
            // The timestamp is taken after the listener returns, so it marks a completed reply.
            // Timed-out commands never reach this method.
            mTimestampLastExecutedCommand = System.currentTimeMillis();
        }
    }

    /**
     * Implementations are called on the main thread with the command bytes and the reply bytes.
     */
    protected static interface CommandResponseListener {
        void onResponse(byte[] command, byte[] response);
    }

    @Override
    public void disconnect() {
        // The queue is cleared and the worker interrupted so that nothing further is written. The
        // ready flag drops before the base disconnect, so sendCommand starts rejecting commands at
        // once.
        if (mPendingCommands != null) {
            mPendingCommands.clear();
            mProcessingThread.interrupt();
        }
        mSerialChannelReady = false;
        super.disconnect();
    }
}
