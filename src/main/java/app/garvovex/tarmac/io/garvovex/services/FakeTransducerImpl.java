/*
 * Imitates a transducer without any Bluetooth traffic. connect and disconnect only change an
 * in-memory state and send the connection broadcasts named in BaseBluetoothImpl and
 * BaseSerialBluetoothImpl. Setting a listener starts a thread that feeds it made-up pressure
 * readings. The listener field is volatile because that thread reads it while setListener may
 * change it from another thread.
 */
package app.garvovex.tarmac.io.garvovex.services;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;

import java.math.BigDecimal;

public class FakeTransducerImpl implements TransducerMgt {
    private static final String TAG = FakeTransducerImpl.class.getSimpleName();
    private final Context mContext;
    private volatile TransducerListener mListener;
    private FakeDataThread mDataThread;
    private SprayDeviceMgt.State mState = SprayDeviceMgt.State.Connected;

    public FakeTransducerImpl(Context context, SprayDevice mDevice, BluetoothAdapter
            mBluetoothAdapter) {
        this.mContext = context;
        // This overrides the field initializer, so a new instance starts Disconnected.
        this.mState = SprayDeviceMgt.State.Disconnected;
    }

    /**
     * Broadcast app response intents.
     * @param action
     */
    protected void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        Log.d(TAG, "broadcastUpdate " + action);
        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
    }

    @Override
    public void setListener(TransducerListener listener) {
        this.mListener = listener;
        if (listener != null) {
            // An earlier data thread is stopped, so one thread at a time reports.
            if (this.mDataThread != null) {
                this.mDataThread.interrupt();
            }
            this.mDataThread = new FakeDataThread();
            this.mDataThread.start();
        } else {
            this.mDataThread.interrupt();
            this.mDataThread = null;
        }
    }

    @Override
    public boolean connect() {
        this.mState = SprayDeviceMgt.State.Connected;
        this.broadcastUpdate(BaseBluetoothImpl.ACTION_GATT_CONNECTED);
        // Both broadcasts go out back to back, so a receiver waiting for the serial channel
        // proceeds at once.
        this.broadcastUpdate(BaseSerialBluetoothImpl.DEVICE_SERIAL_CHANNEL_READY);
        return true;
    }

    @Override
    public void disconnect() {
        this.mState = SprayDeviceMgt.State.Disconnected;
        this.broadcastUpdate(BaseBluetoothImpl.ACTION_GATT_DISCONNECTED);
    }

    @Override
    public SprayDeviceMgt.State getState() {
        return this.mState;
    }

    class FakeDataThread extends Thread {
        private BigDecimal lastPressure;

        @Override
        public void run() {
            // Pressure rises by 0.10 every 100 ms, starting from 10. A reading at or above 140 is
            // still reported, then resets to 10, so a cycle is (140 − 10) / 0.10 = 1300 steps,
            // about 130 s.
            lastPressure = new BigDecimal(10);
            while (true) {
                try {
                    // Interruption is noticed only here; an interrupt that arrives between sleeps
                    // makes the next sleep throw at once and end the thread.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, "Stopping thread", e);
                    return;
                }
                // Read once, as setListener(null) may clear the field from another thread.
                TransducerListener listener = mListener;
                // While no listener is set, the pressure does not advance.
                if (listener != null) {
                    this.lastPressure = lastPressure.add(new BigDecimal("0.10"));
                    Log.d(TAG, "FakePressure: " + lastPressure);
                    listener.pressureChanged(lastPressure);
                    BigDecimal pressureMax = new BigDecimal("140");
                    if (this.lastPressure.compareTo(pressureMax) >= 0) {
                        this.lastPressure = new BigDecimal(10);
                    }
                }
            }
        }
    }
}
