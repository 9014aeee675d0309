/*
 * Lists the Bluetooth spray devices known to DeviceConnectionService and lets the user connect,
 * disconnect, open or rescan them. onStart checks location permissions, registers a local
 * broadcast receiver for service and GATT events, then binds the service; onStop unbinds and
 * unregisters. Each bind and each broadcast ends in updateServiceStatus or setDeviceData, which
 * read the bound service and switch the screen between three modes through setListMode, which
 * drives nested ViewFlippers and the app bar colour. The toggle starts the service or turns it
 * off, and the adapter's callbacks route list taps to openDevice and toggleConnection.
 */
package app.garvovex.tarmac.io.garvovex;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.adapters.DevicesAdapter;
import app.garvovex.tarmac.io.garvovex.domain.DeviceType;
import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.services.BaseBluetoothImpl;
import app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService;
import app.garvovex.tarmac.io.garvovex.services.SprayDeviceMgt;
import app.garvovex.tarmac.io.garvovex.views.BluetoothRefreshActionProvider;
import app.garvovex.tarmac.io.garvovex.views.DevicesToggleView;
import app.garvovex.tarmac.io.garvovex.views.TooltipHelper;

import com.google.android.material.appbar.AppBarLayout;

import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.List;

public class DevicesActivity extends BaseActivityWithToolbar {

    private static final String TAG = DevicesActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * Child positions in mMainVF; they must match the order of the flipper's children in the
     * layout.
     */
    private static final int MAIN_VIEW_FLIPPER_BIG_REMOTE_INDEX = 0;
    private static final int MAIN_VIEW_FLIPPER_DEVICE_LIST_INDEX = 1;

    /**
     * Child positions in mStatusVF, the flipper inside the big remote page.
     */
    private static final int REMOTE_STATUS_VIEW_FLIPPER_BIG_REMOTE_OFF_INDEX = 0;
    private static final int REMOTE_STATUS_VIEW_FLIPPER_BIG_REMOTE_LOADING_INDEX = 1;

    /**
     * Child positions in mDeviceListContainerVF, which shows either the list or the empty-list
     * message.
     */
    private static final int DEVICE_LIST_RECYCLER_VIEW_INDEX = 0;
    private static final int DEVICE_LIST_EMPTY_LIST_MESSAGE_INDEX = 1;

    /**
     * Null until the bind completes and set back to null in unbindService, so each use here checks
     * it first.
     */
    private DeviceConnectionService mService;
    private DevicesAdapter mDevicesAdapter;
    /**
     * mPermissionsGranted is only ever set to true in this class, and starting the service
     * requires it.
     */
    private boolean mBound, mPermissionsGranted;
    /**
     * Null until the first setListMode call, so that first call always applies its mode.
     */
    private Mode mMode;
    private ViewFlipper mMainVF, mStatusVF, mDeviceListContainerVF;
    private AppBarLayout mAppBar;
    /**
     * Non-null from the moment a bind is requested until unbindService, which makes repeated bind
     * or unbind calls no-ops.
     */
    private ServiceConnection mConnection;
    private DevicesToggleView mDevicesToggleTG;
    private BroadcastReceiver mBroadcastReceiver;
    private RecyclerView mDevicesRV;
    /**
     * Null until onCreateOptionsMenu runs; setListMode checks it before changing visibility.
     */
    private MenuItem mReloadDevicesMenu;
    private BluetoothRefreshActionProvider mBluetoothActionProvider;

    private Button mOkGotItBTN;
    private RelativeLayout mHelpPanelRL;
    private AppPreferenceManager mAppPreferences;

    public DevicesActivity() {
        super(R.layout.activity_base);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setElevation exists only from API 21, so older devices keep the default app bar shadow.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appbar).setElevation(0);
        }

        mAppBar = findViewById(R.id.appbar);
        mDevicesToggleTG = findViewById(R.id.devicesToggleTG);

        mStatusVF = findViewById(R.id.statusVF);
        mDevicesRV = findViewById(R.id.devicesRV);
        mMainVF = findViewById(R.id.mainVF);
        mDeviceListContainerVF = findViewById(R.id.deviceListContainerVF);

        mHelpPanelRL = findViewById(R.id.helpPanelRL);
        mOkGotItBTN = findViewById(R.id.okGotItBTN);

        mDevicesAdapter = new DevicesAdapter();
        mDevicesAdapter.setListener(new DevicesAdapter.DevicesListListener() {
            @Override
            public void onDeviceClicked(SprayDevice device) {
                openDevice(device);
            }

            @Override
            public void onConnectionStatusClicked(SprayDevice device) {
                toggleConnection(device);
            }
        });

        mDevicesRV.setAdapter(mDevicesAdapter);
        mDevicesRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The toggle's activated state at click time decides whether the click starts the service
        // or turns it off.
        mDevicesToggleTG.setToggleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCurrentDevicesSwitchState();
            }
        });

        mAppPreferences = new AppPreferenceManager(this);
        // The tooltip for the devices screen is set up with the help panel and its dismiss button.
        TooltipHelper.setupTooltip(AppPreferenceManager.Tooltip.DEVICES, mOkGotItBTN, mHelpPanelRL);
    }

    /**
     * A disconnected device is asked to connect first, but its screen opens straight away without
     * waiting for the connection. Unknown types get the toast from toggleConnection and match no
     * case, so nothing opens.
     */
    private void openDevice(SprayDevice device) {
        if(!device.isConnected()) {
            toggleConnection(device);
        }

        switch(device.getType()) {
            case Transducer:
                startActivity(TransducerActivity.createIntent(this, device.getId()));
                break;
            case CanNode:
                startActivity(CanNodeActivity.createIntent(this, device.getId()));
                break;
            default:
                break;
        }
    }

    /**
     * Unknown devices get a toast and no connection change, so neither connect nor disconnect is
     * ever tried on them.
     */
    private void toggleConnection(SprayDevice device) {
        if(device.getType() == DeviceType.Unknown) {
            Toast.makeText(this, R.string.devices_unkowndevice, Toast.LENGTH_SHORT).show();
            return;
        }

        SprayDeviceMgt sprayDeviceMgt = device.getSprayDeviceMgt();

        // Disconnected starts a connection through the service, and Connected or Connecting
        // disconnects. Any other state is left alone. A connection needs the service to be bound;
        // a tap on the list still shown while a start waits for the bind connects nothing.
        if(sprayDeviceMgt.getState() == SprayDeviceMgt.State.Disconnected) {
            if(mService != null)
                mService.connectTo(device);
        } else if( sprayDeviceMgt.getState() == SprayDeviceMgt.State.Connected ||
                device.getSprayDeviceMgt().getState() == SprayDeviceMgt.State.Connecting){
            sprayDeviceMgt.disconnect();
        }
    }

    /**
     * Both coarse and fine location must be held; if either is missing, both are requested again
     * and the answer arrives in onRequestPermissionsResult. This runs on every onStart.
     */
    private void checkPermissions() {

        boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!hasCoarseLocationPermission || !hasFineLocationPermission) {

            // The rationale is queried but no explanation is shown
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            }

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            mPermissionsGranted = true;
        }
    }

    /**
     * The flag is set only when both requested permissions come back granted; a denial leaves it
     * as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionsGranted = true;
                }
            }
        }
    }

    /**
     * The menu item and its action provider are kept so broadcasts and mode changes can update
     * them later. The refresh item is visible only in DEVICES_LIST mode; while mMode is still null
     * it starts hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.devices_menu, menu);

        MenuItem item = menu.findItem(R.id.action_refresh_bluetooth);
        mReloadDevicesMenu = item;
        BluetoothRefreshActionProvider provider = mBluetoothActionProvider = (BluetoothRefreshActionProvider) MenuItemCompat.getActionProvider(item);

        // A scan may already be running when the menu is created, so the spinner is started to
        // match it.
        if(mService != null && mService.isScanning()) {
            provider.startRefreshAnimation();
        }

        mReloadDevicesMenu.setVisible(mMode == Mode.DEVICES_LIST);
        provider.setListener(new BluetoothRefreshActionProvider.BluetoothActionProviderListener() {
            @Override
            public void onRefreshClicked() {
                reload();
            }
        });
        return true;
    }

    private void reload() {
        // The toast is shown whether or not a scan request can be sent.
        Toast.makeText(this, R.string.devices_starting_device_scan, Toast.LENGTH_LONG).show();

        // A scan is requested only once the service is bound; until then the tap does nothing.
        if(mService != null)
            mService.scanLeDevice(true);
    }

    /**
     * The guard on mConnection keeps a second call from binding twice. Once the service is
     * delivered, onConnected runs on that callback; onStart passes updateServiceStatus.
     * BIND_AUTO_CREATE creates the service for the bind, while whether it is started is read
     * separately through isStarted.
     */
    private void bindService(final Runnable onConnected) {
        if(mConnection == null) {
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    DeviceConnectionService.LocalBinder binder = (DeviceConnectionService.LocalBinder) iBinder;
                    mService = binder.getService();
                    mBound = true;
                    onConnected.run();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mBound = false;
                }
            };

            Intent serviceIntent = new Intent(this, DeviceConnectionService.class);
            bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindService() {
        // Clearing mConnection lets the next onStart bind again with a fresh connection. A bind
        // still pending or a service that disconnected is released too, and mService is cleared
        // so that nothing reads a service that may be gone before the next bind completes.
        if(mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
            mBound = false;
            mService = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        checkPermissions();

        IntentFilter intentFilter = new IntentFilter();
        // These actions are received only through LocalBroadcastManager, which is local to the
        // app.
        intentFilter.addAction(DeviceConnectionService.INTENT_ACTION_UPDATE_CONNECTION_SERVICE_STATUS);
        intentFilter.addAction(DeviceConnectionService.INTENT_ACTION_UPDATE_DEVICES);
        intentFilter.addAction(DeviceConnectionService.INTENT_ACTION_SEARCH_STARTED);
        intentFilter.addAction(DeviceConnectionService.INTENT_ACTION_SEARCH_STOPPED);
        intentFilter.addAction(DeviceConnectionService.INTENT_ACTION_NO_BLE);
        intentFilter.addAction(DeviceConnectionService.INTENT_ACTION_NO_BLUETOOTH);

        intentFilter.addAction(BaseBluetoothImpl.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BaseBluetoothImpl.ACTION_GATT_CONNECTING);
        intentFilter.addAction(BaseBluetoothImpl.ACTION_GATT_DISCONNECTED);

        // A new receiver is created on each start and unregistered in onStop, so only one is
        // registered while the activity is visible. Device list and GATT changes all redraw the
        // list; search start and stop drive the refresh spinner; missing Bluetooth or BLE ends the
        // screen through a dialog.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch(intent.getAction()) {
                    case DeviceConnectionService.INTENT_ACTION_UPDATE_CONNECTION_SERVICE_STATUS:
                        updateServiceStatus();
                        break;
                    case DeviceConnectionService.INTENT_ACTION_UPDATE_DEVICES:
                    case BaseBluetoothImpl.ACTION_GATT_CONNECTED:
                    case BaseBluetoothImpl.ACTION_GATT_CONNECTING:
                    case BaseBluetoothImpl.ACTION_GATT_DISCONNECTED:
                        setDeviceData();
                        break;
                    case DeviceConnectionService.INTENT_ACTION_SEARCH_STARTED:
                        if(mBluetoothActionProvider != null) {
                            mBluetoothActionProvider.startRefreshAnimation();
                        }
                        break;
                    case DeviceConnectionService.INTENT_ACTION_SEARCH_STOPPED:
                        searchStopped();
                        break;
                    case DeviceConnectionService.INTENT_ACTION_NO_BLE:
                        disableWithMessage(R.string.devices_no_ble);
                        break;
                    case DeviceConnectionService.INTENT_ACTION_NO_BLUETOOTH:
                        disableWithMessage(R.string.no_bluetooth_feature);
                        break;
                }

            }
        };

        // The receiver is registered before the bind starts, so broadcasts sent after the service
        // comes up are not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);

        // BLE scanning needs API 18 (JELLY_BEAN_MR2); below it the service is never bound, the
        // toggle is disabled and the dialog ends the activity.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            disableWithMessage(R.string.devices_no_ble_api);
            mDevicesToggleTG.setEnabled(false);
        } else {
            bindService(new Runnable() {
                @Override
                public void run() {
                    updateServiceStatus();
                }
            });
        }
    }

    /**
     * Dismissing the dialog in any way, by its button or otherwise, triggers the dismiss listener
     * and finishes the activity. Nothing is shown once the activity is already finishing.
     */
    private void disableWithMessage(int resId) {
        if(isFinishing()) return;

        new AlertDialog.Builder(this)
                .setTitle(R.string.error_dialog_title)
                .setIcon(R.drawable.ic_info_grey_700_18dp)
                .setMessage(resId)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Not started gives REMOTE_OFF with the toggle off; started with an empty list gives
     * REMOTE_LOADING; started with devices hands over to setDeviceData, which switches to
     * DEVICES_LIST.
     */
    private void updateServiceStatus() {

        // On every start, this runs from onResume before the bind completes, so it is a no-op
        // until mService is set.
        if(mService == null) {
            return;
        }

        if(!mService.isStarted()) {
            // Uncheck switch
            mDevicesToggleTG.setActivated(false);
            // Show the big remote OFF
            setListMode(Mode.REMOTE_OFF);
        } else {
            mDevicesToggleTG.setActivated(true);
            // Switch is checked, start populating the list

            List<SprayDevice> devices = mService.getDeviceList();

            if(devices.isEmpty()) {
                setListMode(Mode.REMOTE_LOADING);
            } else {
                setDeviceData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both calls return early until the service is bound again after a start. On resumes after
        // a pause alone they refresh a list that may have changed while the activity was hidden.
        updateServiceStatus();
        setDeviceData();

    }

    /**
     * Called on the search-stopped broadcast; the provider is null until the options menu has been
     * created.
     */
    private void searchStopped() {
        if(mBluetoothActionProvider != null) {
            mBluetoothActionProvider.stopRefreshAnimation();
        }
    }

    /**
     * Unbinding clears mService, so any broadcast that still arrives before the receiver is
     * removed finds no service and returns early.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unbindService();

        if(mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Turning on only starts the service; the screen changes later, when the service's broadcasts
     * arrive. Without granted location permissions the start is skipped with no message.
     */
    private void applyCurrentDevicesSwitchState() {
        if(mDevicesToggleTG.isActivated()) {
            if(!mPermissionsGranted) return;
            startService(new Intent(this, DeviceConnectionService.class));
        } else if(mService != null) {
            // Turning off goes through the bound service; before the bind completes it does
            // nothing, and the bind then shows the service's state again.
            mService.turnOff();
        }
    }

    /**
     * Returning early on the same mode keeps repeated broadcasts from resetting the flippers.
     * REMOTE_LOADING changes only colours and the status flipper and leaves mMainVF and the menu
     * as they were; for example, going from REMOTE_OFF to REMOTE_LOADING keeps mMainVF on child 0
     * and moves mStatusVF from child 0 to child 1.
     */
    private void setListMode(Mode mode) {
        if(mMode == mode) return;
        mMode = mode;

        int colorPrimary = getResources().getColor(R.color.colorPrimary);
        switch (mode) {
            case REMOTE_LOADING:
                mMainVF.setBackgroundColor(colorPrimary);
                mAppBar.setBackgroundColor(colorPrimary);
                mStatusVF.setDisplayedChild(REMOTE_STATUS_VIEW_FLIPPER_BIG_REMOTE_LOADING_INDEX);
                break;
            case REMOTE_OFF:
                if(mReloadDevicesMenu != null) {
                    mReloadDevicesMenu.setVisible(false);
                }
                int colorGray = getResources().getColor(R.color.grayPrimary);
                mMainVF.setBackgroundColor(colorGray);
                mAppBar.setBackgroundColor(colorGray);
                mMainVF.setDisplayedChild(MAIN_VIEW_FLIPPER_BIG_REMOTE_INDEX);
                mStatusVF.setDisplayedChild(REMOTE_STATUS_VIEW_FLIPPER_BIG_REMOTE_OFF_INDEX);
                break;
            case DEVICES_LIST:
                if(mReloadDevicesMenu != null) {
                    mReloadDevicesMenu.setVisible(true);
                }
                mAppBar.setBackgroundColor(colorPrimary);
                mMainVF.setDisplayedChild(MAIN_VIEW_FLIPPER_DEVICE_LIST_INDEX);
                // The list page is white while the app bar keeps the primary colour.
                mMainVF.setBackgroundColor(Color.WHITE);
                break;
        }

    }

    /**
     * Returns unless the service is bound and started. Otherwise it forces DEVICES_LIST even for
     * an empty list, so an empty update broadcast replaces the loading remote with the empty-list
     * message. The spinner is matched to the service's scan state, and the adapter gets the
     * current list.
     */
    private void setDeviceData() {

        if(mService == null || !mService.isStarted()) {
            return;
        }

        setListMode(Mode.DEVICES_LIST);

        if(mBluetoothActionProvider != null) {
            if(mService.isScanning()) {
                mBluetoothActionProvider.startRefreshAnimation();
            } else {
                mBluetoothActionProvider.stopRefreshAnimation();
            }
        }

        List<SprayDevice> devices = mService.getDeviceList();
        mDevicesAdapter.setItems(devices);
        mDeviceListContainerVF.setDisplayedChild(devices.isEmpty() ? DEVICE_LIST_EMPTY_LIST_MESSAGE_INDEX : DEVICE_LIST_RECYCLER_VIEW_INDEX);
    }

    /**
     * The three screen states set by setListMode.
     */
    private enum Mode {
        REMOTE_OFF,
        REMOTE_LOADING,
        DEVICES_LIST
    }


    @Override
    protected int getBaseActivityLayout() {
        return R.layout.activity_devices;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_devices;
    }
}
