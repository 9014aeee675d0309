/*
 * Shows one CAN node device as two nozzle segments under tabs, and polls their status in the
 * background. Once the device service is bound, the screen takes the device's CanNodeMgt. When the
 * serial channel is ready and the device is connected, it fetches the node id, hands the device to
 * both segment fragments, and starts a RefreshThread that re-reads status every 5 s.
 * onStart/onStop register a local broadcast receiver that starts the password flow, and
 * onResume/onPause start and interrupt the polling thread. A password the node accepts is stored
 * in per-device metadata and reused; a rejected one is cleared and asked for again.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.garvovex.tarmac.io.garvovex.domain.CanNodeInfo;
import app.garvovex.tarmac.io.garvovex.fragments.NozzleSegmentFragment;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DeviceMetadata;
import app.garvovex.tarmac.io.garvovex.services.CanNodeImpl;
import app.garvovex.tarmac.io.garvovex.services.CanNodeMgt;
import app.garvovex.tarmac.io.garvovex.services.ResponseListener;
import app.garvovex.tarmac.io.garvovex.services.SprayDeviceMgt;
import app.garvovex.tarmac.io.garvovex.views.DialogIntegerHelper;

import com.google.android.material.tabs.TabLayout;

public class CanNodeActivity extends DeviceAwareActivity {

    private static final String TAG = CanNodeActivity.class.getSimpleName();

    /**
     * Sleep in milliseconds between polling attempts of RefreshThread, so status is read at most
     * once every 5 s.
     */
    private static final long REFRESH_PERIOD = 5000L;

    private CanNodeMgt mCanNodeMgt;

    private NozzleSegmentFragment mSegment1Fragment;
    private NozzleSegmentFragment mSegment2Fragment;

    private BroadcastReceiver mBroadcastReceiver;
    private AppPreferenceManager mAppPreferences;

    /**
     * Non-null while a polling thread exists, even before it is started. onPause nulls it so
     * startRefreshThread can create a fresh one.
     */
    private RefreshThread mRefreshThread;

    private TabLayout mSegmentsTabsTL;
    private ViewFlipper mSegmentsContainerVF;

    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, CanNodeActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSegmentsTabsTL = findViewById(R.id.segmentsTabsTL);
        mSegmentsContainerVF = findViewById(R.id.segmentsContainerVF);
        // Tab positions 0 and 1 match the ViewFlipper children, so the tab listener can pass the
        // position straight to setDisplayedChild.
        mSegmentsTabsTL.addTab(mSegmentsTabsTL.newTab().setText(R.string.segment1));
        mSegmentsTabsTL.addTab(mSegmentsTabsTL.newTab().setText(R.string.segment2));

        mSegmentsTabsTL.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSegmentsContainerVF.setDisplayedChild(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mSegment1Fragment = (NozzleSegmentFragment) getSupportFragmentManager().findFragmentById(R.id.segment1F);
        mSegment2Fragment = (NozzleSegmentFragment) getSupportFragmentManager().findFragmentById(R.id.segment2F);
        // Indices 0 and 1 tie each fragment to segment 1 and segment 2 of the status returned by
        // getStatusForAll.
        mSegment1Fragment.setSegmentIndex(0);
        mSegment2Fragment.setSegmentIndex(1);

        mAppPreferences = new AppPreferenceManager(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume mCanNodeMgt is still null because the service has not bound yet;
        // polling then starts from onSerialChannelReady instead. On later resumes this restarts
        // the thread that onPause stopped.
        if (mCanNodeMgt != null) {
            if (mCanNodeMgt.isSerialChannelReady()) {
                startRefreshThread();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mRefreshThread != null) {
            Log.d(TAG, "Interrupted");
            // Interrupting ends the run loop at its next check or during sleep. Nulling the field
            // also stops a thread that is still waiting for its first fetch from ever being
            // started.
            mRefreshThread.interrupt();
            mRefreshThread = null;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_cannode;
    }

    @Override
    protected void onDeviceServiceBound() {
        // Without a device the title and the manager are left unset.
        if (mSprayDevice == null) return;

        // The cast assumes the bound device is managed by a CanNodeMgt; any other manager type
        // throws ClassCastException here.
        mCanNodeMgt = (CanNodeMgt) mSprayDevice.getSprayDeviceMgt();

        // The user-set custom name takes priority over the device's own name; if both are null,
        // the title is left unchanged.
        if (mSprayDevice.getCustomName() != null) {
            setTitle(mSprayDevice.getCustomName());
        } else if (mSprayDevice.getName() != null) {
            setTitle(mSprayDevice.getName());
        }

        // If the channel was already open before binding, the ready step is run directly here.
        if (mCanNodeMgt.isSerialChannelReady()) {
            onSerialChannelReady();
        }
    }

    @Override
    protected void onSerialChannelReady() {
        if (mSprayDevice != null) {

            if (mSprayDevice.isConnected()) {

                // The node id is only logged, but waiting for its response orders the steps: the
                // fragments receive the device, the loading layer is hidden, and polling starts
                // only after the node answers.
                mCanNodeMgt.getCanNodeId(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String canNodeId) {
                        Log.d(TAG, "CanNodeId: " + canNodeId);

                        loadCanNodeStatus(mSegment1Fragment);
                        loadCanNodeStatus(mSegment2Fragment);

                        hideLoadingLayer();
                        startRefreshThread();
                    }
                });
            }

        }
    }


    /**
     * Reuses a stored password when there is one and only shows the entry dialog when none is
     * saved. Cancelling the dialog closes the screen, since the node cannot be used without a
     * password.
     */
    private void askForPassword() {
        hideLoadingLayer();

        DeviceMetadata deviceMetadata = mAppPreferences.getDeviceMetadata(mSprayDevice.getId());

        final String sPassword = deviceMetadata.getCanNodePassword();
        if (sPassword == null) {
            DialogIntegerHelper dialogIntegerHelper = new DialogIntegerHelper(this, new DialogIntegerHelper.IntegerValueListener() {
                @Override
                public void onValueEntered(String input) {
                    enterPassword(input);
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });

            dialogIntegerHelper.createDialog(getString(R.string.enter_cannode_password));
        } else {
            enterPassword(sPassword);
        }
    }

    private void enterPassword(final String sPassword) {
        // A null or empty input is ignored without any message or new dialog, so the screen stays
        // as it is.
        if (sPassword != null && !sPassword.equals("")) {

            try {
                mCanNodeMgt.enterPassword(sPassword, new CanNodeMgt.PasswordListener() {
                    @Override
                    public void passwordOk() {
                        DeviceMetadata deviceMetadata = mAppPreferences.getDeviceMetadata(mSprayDevice.getId());
                        // Only a password the node accepts is saved, then the ready flow runs
                        // again to load data. For example, a correct entry of 1234 is stored and
                        // used without a dialog next time.
                        deviceMetadata.setCanNodePassword(sPassword);
                        mAppPreferences.saveDeviceMetadata(deviceMetadata);

                        onSerialChannelReady();
                    }

                    @Override
                    public void wrongPassword() {
                        DeviceMetadata deviceMetadata = mAppPreferences.getDeviceMetadata(mSprayDevice.getId());
                        // Clearing the stored value makes the following askForPassword find null
                        // and show the dialog. So a stale saved password leads to one failed
                        // attempt and then a prompt, not an endless retry.
                        deviceMetadata.setCanNodePassword(null);
                        mAppPreferences.saveDeviceMetadata(deviceMetadata);

                        askForPassword();
                    }
                });
            } catch (NumberFormatException nfe) {
                Toast.makeText(this, R.string.dialog_invalid_format, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction(CanNodeImpl.CAN_NODE_NEEDS_PASSWORD);

        // A new receiver is created on each start and removed in onStop, so password requests are
        // only handled while the screen is visible.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                askForPassword();
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void loadCanNodeStatus(final NozzleSegmentFragment nozzleSegmentFragment) {
        if (mSprayDevice != null) {
            nozzleSegmentFragment.setSprayDevice(mSprayDevice);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cannode_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The item is reported as handled even when no device is bound and nothing opens.
        if (id == R.id.action_device_settings) {
            // Without a bound device there are no settings to open.
            if (mSprayDevice != null) {
                startActivity(CanNodeSettingsActivity.createIntent(this, mSprayDevice.getId()));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onConnectionStatusChanged() {
        // Losing the connection before a manager was obtained closes the screen. After a reconnect
        // the loading layer stays up until onSerialChannelReady hides it.
        if (mCanNodeMgt == null) {
            finish();
        } else {
            super.onConnectionStatusChanged();
            if (mCanNodeMgt.getState() == SprayDeviceMgt.State.Connected) {
                showLoadingLayer();
            }
        }
    }

    /**
     * Polls segment status on its own thread until interrupted. A poll is skipped while either
     * segment is armed, so polled data never overwrites values being edited.
     */
    class RefreshThread extends Thread {

        private boolean isArmed() {
            return (mSegment1Fragment.isArmed() || mSegment2Fragment.isArmed());
        }

        @Override
        public void run() {
            Log.d(TAG, "Refresh thread started");
            // Thread.interrupted clears the flag, so an interrupt that arrives outside sleep ends
            // the loop here instead of in the catch.
            while(!Thread.interrupted()) {
                // Milliseconds since the manager last ran a command; a poll needs more than 400.
                // For example, a last command at 1000 and a check at 1300 gives 300, so this round
                // is skipped and the next try comes 5 s later.
                long timeFromLastExecutedCommand = System.currentTimeMillis() - mCanNodeMgt.getTimestampLastExecutedCommand();

                if (!isArmed() && !mCanNodeMgt.hasCommandsQueued() && mCanNodeMgt.isSerialChannelReady() && timeFromLastExecutedCommand > 400) {
                    mCanNodeMgt.getStatusForAll(new ResponseListener<CanNodeInfo>() {
                        @Override
                        public void onResponse(CanNodeInfo canNodeInfo) {
                            // Checked again because a segment may be armed between sending the
                            // request and getting the response.
                            if (!isArmed()) {
                                mSegment1Fragment.updateData(canNodeInfo.getSegment1());
                                mSegment2Fragment.updateData(canNodeInfo.getSegment2());
                            }
                        }
                    });
                }
                try {
                    Thread.sleep(REFRESH_PERIOD);
                } catch (InterruptedException ie) {
                    break;
                }
            }
            Log.d(TAG, "Refresh thread stopped");
        }
    }

    /**
     * The thread is created only if none exists. It starts only after one immediate status fetch
     * succeeds, so the fragments show data before the first 5 s wait, and only if onPause has not
     * dropped it meanwhile.
     */
    public void startRefreshThread() {
        if (mRefreshThread == null) {
            // The local reference marks this exact thread object, so a response that arrives after
            // a pause and resume only starts the thread still held in the field.
            final RefreshThread refreshThread = mRefreshThread = new RefreshThread();
            mCanNodeMgt.getStatusForAll(new ResponseListener<CanNodeInfo>() {
                @Override
                public void onResponse(CanNodeInfo canNodeInfo) {
                    mSegment1Fragment.updateData(canNodeInfo.getSegment1());
                    mSegment2Fragment.updateData(canNodeInfo.getSegment2());

                    if (refreshThread == mRefreshThread) {
                        refreshThread.start();
                    }
                }
            });
        }
    }
}
