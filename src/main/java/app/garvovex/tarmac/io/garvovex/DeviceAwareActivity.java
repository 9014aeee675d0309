/*
 * Gives subclasses an activity tied to one spray device, chosen by the id in the launching intent
 * or in saved state, and shows that device's connection state by switching pages of a ViewFlipper.
 * onStart registers a local broadcast receiver and binds to DeviceConnectionService, and onStop
 * undoes both, so connection events reach the activity only while it is started. When binding
 * completes, the device is looked up, the subclass hook onDeviceServiceBound runs, and the flipper
 * is refreshed. Bluetooth adapter changes close the activity, GATT events refresh the flipper, a
 * ready serial channel goes to an overridable hook, and a non-responding device shows a toast.
 */
package app.garvovex.tarmac.io.garvovex;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;
import app.garvovex.tarmac.io.garvovex.services.BaseBluetoothImpl;
import app.garvovex.tarmac.io.garvovex.services.BaseSerialBluetoothImpl;
import app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService;
import app.garvovex.tarmac.io.garvovex.services.SprayDeviceMgt;

import io.tarmac.commons.ui.BaseActivityWithToolbar;

/**
 * Base class for activities that are relative to a specific spray device.
 */

public abstract class DeviceAwareActivity extends BaseActivityWithToolbar {

    private static final String TAG = DeviceAwareActivity.class.getSimpleName();
    /**
     * setDisplayedChild picks a child by position, so these three indices must match the order of
     * the ViewFlipper's children in the layout.
     */
    private static final int VIEW_FLIPPER_DISCONNECTED_INDEX = 0;
    private static final int VIEW_FLIPPER_CONNECTING_INDEX = 1;
    private static final int VIEW_FLIPPER_CONNECTED_INDEX = 2;
    protected static final String EXTRA_DEVICE_ID="deviceId";
    private DeviceConnectionService mService;
    protected SprayDevice mSprayDevice;
    private boolean mBound;
    /**
     * Besides holding the callbacks, a non-null value marks a bind as already requested;
     * bindService skips rebinding until unbindService clears it.
     */
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    private String mDeviceId;
    private Button mConnectBTN;
    private ViewFlipper mMainContainerVF;


    /**
     * Package-private, so only subclasses in this package can extend the activity; the
     * activity_base layout goes to the toolbar base class.
     */
    DeviceAwareActivity() {
        super(R.layout.activity_base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appbar).setElevation(0);
        }

        mDeviceId=getIntent().getStringExtra(EXTRA_DEVICE_ID);

        // On recreation the id written by onSaveInstanceState replaces the intent extra; if
        // neither holds an id, null is what gets passed to getSprayDevice.
        if (savedInstanceState!=null)
            mDeviceId=savedInstanceState.getString(EXTRA_DEVICE_ID);

        mMainContainerVF = findViewById(R.id.mainContainerVP);
        mConnectBTN = findViewById(R.id.connectBTN);
        mConnectBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device is only known once the service is bound; a tap before that does
                // nothing.
                if (mSprayDevice != null)
                    mService.connectTo(mSprayDevice);
            }
        });
    }

    private void bindService() {

        if (mConnection == null){

            Intent intent = new Intent(this, DeviceConnectionService.class);
            mConnection = new ServiceConnection(){

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    DeviceConnectionService.LocalBinder binder = (DeviceConnectionService.LocalBinder) service;
                    mService = binder.getService();
                    mBound = true;
                    // If no device is found for the id, mSprayDevice stays null;
                    // updateDeviceConnectionStatus then returns early, and the connect button
                    // ignores taps.
                    mSprayDevice=mService.getSprayDevice(mDeviceId);
                    // The hook runs after mService and mSprayDevice are set, so subclasses can use
                    // both; it runs again on every rebind after a stop and start.
                    onDeviceServiceBound();
                    updateDeviceConnectionStatus();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mBound=false;
                }
            };

            // The binding is asynchronous: mService is still unset when this returns and is only
            // filled in later by onServiceConnected.
            bindService(intent,
                    mConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private void updateDeviceConnectionStatus(){

        if (mSprayDevice==null)
            return;

        // The state is read from the device's manager instead of from the broadcast, so for
        // example a Connecting state shows flipper child 1 whichever event caused the refresh.
        SprayDeviceMgt.State state=mSprayDevice.getSprayDeviceMgt().getState();

            switch (state){

                case Disconnected: {
                    mMainContainerVF.setDisplayedChild(VIEW_FLIPPER_DISCONNECTED_INDEX);
                    break;
                }
                case Connecting: {
                    mMainContainerVF.setDisplayedChild(VIEW_FLIPPER_CONNECTING_INDEX);
                    break;
                }
                case Connected: {
                    mMainContainerVF.setDisplayedChild(VIEW_FLIPPER_CONNECTED_INDEX);
                    break;
                }
            }
    }

    protected abstract void onDeviceServiceBound();

    private void unbindService(){

        // A bind still pending or a service that disconnected is released too, so the next
        // onStart binds again.
        if (mConnection != null){
            unbindService(mConnection);
            mConnection=null;
            mBound=false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //setup event receiver
        IntentFilter broadcastIntentFilter = new IntentFilter();

        broadcastIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        broadcastIntentFilter.addAction(BaseBluetoothImpl.ACTION_GATT_CONNECTED);
        broadcastIntentFilter.addAction(BaseBluetoothImpl.ACTION_GATT_CONNECTING);
        broadcastIntentFilter.addAction(BaseBluetoothImpl.ACTION_GATT_DISCONNECTED);
        broadcastIntentFilter.addAction(BaseSerialBluetoothImpl.DEVICE_SERIAL_CHANNEL_READY);
        broadcastIntentFilter.addAction(BaseBluetoothImpl.DEVICE_NOT_RESPONDING);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // Actions are first mapped to small codes and then handled; an action not in the
                // filter keeps -1 and is ignored.
                int actionCode = -1;

                switch (action) {

                    case BluetoothAdapter.ACTION_STATE_CHANGED: {
                        actionCode = 0;
                        break;
                    }
                    case BaseBluetoothImpl.ACTION_GATT_CONNECTED:{
                        actionCode=1;
                        break;
                    }
                    case BaseBluetoothImpl.ACTION_GATT_CONNECTING:{
                        actionCode=2;
                        break;
                    }
                    case BaseBluetoothImpl.ACTION_GATT_DISCONNECTED:{
                        actionCode=3;
                        break;
                    }
                    case BaseSerialBluetoothImpl.DEVICE_SERIAL_CHANNEL_READY:{
                        actionCode=4;
                        break;
                    }
                    case BaseBluetoothImpl.DEVICE_NOT_RESPONDING:{
                        actionCode=5;
                        break;
                    }

                }

                switch (actionCode){


                    // Both enabling and disabling the adapter end the activity, because every
                    // ACTION_STATE_CHANGED maps to code 0.
                    case 0:{
                        //bluetooth adapter state changed
                        finish();
                        break;
                    }
                    // Connected, connecting and disconnected events share one path; the flipper
                    // page comes from the device's current state.
                    case 1:
                    case 2:
                    case 3:{
                        onConnectionStatusChanged();
                        break;
                    }
                    case 4:{
                        onSerialChannelReady();
                        break;
                    }
                    case 5:{
                        Toast.makeText(DeviceAwareActivity.this,R.string.devices_serial_channel_not_responding,Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        };

        // A new receiver is registered on each start and unregistered in onStop, so events sent
        // while the activity is stopped are missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBroadcastReceiver,
                broadcastIntentFilter);

        bindService();
    }

    /**
     * No-op by default; subclasses override it to act once the device's serial channel is ready.
     */
    protected void onSerialChannelReady(){

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding does not clear mService or mSprayDevice, so they keep their last values until
        // the next bind replaces them.
        unbindService();

        if (mBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the device id across recreation, which onCreate reads back before it looks at the
        // intent.
        outState.putString(EXTRA_DEVICE_ID,mDeviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This refresh catches state changes missed while the receiver was unregistered; on a
        // first start the bind is usually still pending, so it returns early and
        // onServiceConnected does the refresh.
        updateDeviceConnectionStatus();
    }

    /**
     * Subclasses that override this should call super, or the flipper will no longer follow
     * connection events.
     */
    protected void onConnectionStatusChanged() {

        updateDeviceConnectionStatus();
    }

    @Override
    protected int getBaseActivityLayout() {
        return R.layout.activity_device_aware;
    }
}
