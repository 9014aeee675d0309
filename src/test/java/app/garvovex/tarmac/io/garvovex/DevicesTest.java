/*
 * Robolectric tests that drive the devices screen with taps and simulated looper time, then check
 * the connection service, the list rows and the saved device metadata. setUp fetches the service
 * before each test so assertions can read its state directly. openDevices sets the preconditions a
 * normal run needs: Bluetooth LE, both peripherals, and the screen's permission request granted.
 * scanned adds the toggle tap and the full scan. The last tests each leave one step out or cut in
 * early: the permission, BLE, or a second tap while advertisements are still queued.
 */
package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.bluetooth.AndroidSystem;
import app.garvovex.tarmac.io.garvovex.bluetooth.CanNode;
import app.garvovex.tarmac.io.garvovex.bluetooth.Transducer;
import app.garvovex.tarmac.io.garvovex.domain.DeviceType;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DeviceMetadata;
import app.garvovex.tarmac.io.garvovex.services.CanNodeMgt;
import app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService;
import app.garvovex.tarmac.io.garvovex.services.SprayDeviceMgt;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * J13a-c: the devices screen with the stand-in CAN node and transducer: remote on (scan, probe,
 * refresh), connecting, remote off; and the paths where the remote cannot start.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * The same addresses create the peripherals and later look up their service entries, list rows
     * and saved metadata.
     */
    private static final String CAN_NODE = "00:11:22:33:44:01";
    private static final String TRANSDUCER = "00:11:22:33:44:02";
    /**
     * Screens.shown output for the full list: every visible text in layout order joined by " | ",
     * starting with the toggle's text and ending with a trailing prompt text.
     */
    private static final String LIST = "On | CanNode-17 | " + CAN_NODE + " | Sprayer TDW | " + TRANSDUCER + " | OK, got it";

    /**
     * Robolectric's application, used for intents, string resources and a fresh
     * AppPreferenceManager on the same stored preferences.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * The service the screen talks to; tests query isStarted, isScanning and getDeviceList on it
     * and read its foreground state through its shadow.
     */
    private DeviceConnectionService mService;
    /**
     * Kept so tests can count the GATT connections opened on the transducer's device, which tells
     * whether it was probed.
     */
    private Transducer mTransducer;

    @Before
    public void setUp() {
        // Done before any screen starts, so each test, including those that never open the screen,
        // can assert on the service.
        mService = AndroidSystem.bindRealService();
    }

    /** A phone with Bluetooth LE and both peripherals in range; the devices screen, its prompt allowed. */
    private DevicesActivity openDevices() {
        // Without this call the toggle shows the no-BLE error dialog instead, as
        // withoutBleTheErrorDialogShowsAndItsDismissalClosesTheScreen checks.
        AndroidSystem.bluetoothLe();
        // Created only for its effect of advertising; nothing later inspects the CanNode object,
        // so it is not stored.
        new CanNode(CAN_NODE, "CanNode-17");
        mTransducer = new Transducer(TRANSDUCER, "Sprayer TDW");
        DevicesActivity devices = Screens.start(new Intent(mApp, DevicesActivity.class));
        // Grants what the screen asked for at start;
        // withoutTheLocationPermissionTheRemoteStartsNothing skips this step and the service never
        // starts.
        AndroidSystem.allowRequestedPermissions(devices);
        return devices;
    }

    /** Switches the remote on and waits out the 10 s scan. */
    private DevicesActivity scanned() {
        DevicesActivity devices = openDevices();
        Screens.tap(devices.findViewById(R.id.devicesToggleTG));
        // 11000 ms is one second past the 10 s scan, so the timer that ends the scan has run
        // before the caller asserts.
        Screens.later(11000);
        return devices;
    }

    /**
     * Runs 100 ms of looper time first so pending adapter updates are laid out; position is a
     * child index, which equals the adapter position only while every row is on screen.
     */
    private static View row(Activity devices, int position) {
        Screens.later(100);
        return ((RecyclerView) devices.findViewById(R.id.devicesRV)).getChildAt(position);
    }

    /**
     * Compares by the resource id the drawable was inflated from, so tests can assert against
     * R.drawable constants.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SprayDeviceMgt mgt(String address) {
        return mService.getSprayDevice(address).getSprayDeviceMgt();
    }

    /**
     * Tests read 2 as the connected page of a device screen and 0 as the page shown after a
     * disconnect.
     */
    private static int page(Activity deviceScreen) {
        return ((ViewFlipper) deviceScreen.findViewById(R.id.mainContainerVP)).getDisplayedChild();
    }

    @Test
    public void remoteOnScansTenSecondsListingTheCanNodeThenTheProbedTransducerAndRefreshScansAgain() {
        DevicesActivity devices = openDevices();
        Screens.tap(devices.findViewById(R.id.devicesToggleTG));
        // The tap alone starts the service in the foreground, with no waiting; the notification
        // title is the app's name.
        assertTrue(mService.isStarted());
        assertEquals(mApp.getString(R.string.app_name),
                shadowOf(mService).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // After 1 s both advertisements are listed; the transducer row still carries the generic
        // Bluetooth icon because its type is not yet known.
        Screens.later(1000);
        assertTrue(mService.isScanning());
        assertEquals(LIST, Screens.shown(devices));
        assertEquals(R.drawable.icon_list_device_cannode, icon(row(devices, 0), R.id.deviceTypeIconIV));
        assertEquals(R.drawable.ic_bluetooth_grey_800_24dp, icon(row(devices, 1), R.id.deviceTypeIconIV));

        // At 10 s in all, the scan has stopped and the probe has run: the row shows the transducer
        // icon, the probe's first GATT is closed, and the type is saved by address.
        Screens.later(9000);
        assertFalse(mService.isScanning());
        assertEquals(R.drawable.icon_list_device_transducer, icon(row(devices, 1), R.id.deviceTypeIconIV));
        BluetoothGatt probe = shadowOf(mTransducer.getDevice()).getBluetoothGatts().get(0);
        assertTrue(shadowOf(probe).isClosed());
        assertEquals(DeviceType.Transducer, new AppPreferenceManager(mApp).getDeviceMetadata(TRANSDUCER).getKnownType());

        // A click on the list's container starts a new scan and shows the searching toast.
        Screens.click(devices, R.id.frameContainerFL);
        assertTrue(mService.isScanning());
        assertEquals("Searching for devices…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownTypeIsListedAtOnceAndSkipsTheProbe() {
        // Saving the type before the scan means the row can show the transducer icon as soon as it
        // is listed.
        DeviceMetadata metadata = new DeviceMetadata();
        metadata.setAddress(TRANSDUCER);
        metadata.setKnownType(DeviceType.Transducer);
        new AppPreferenceManager(mApp).saveDeviceMetadata(metadata);

        DevicesActivity devices = openDevices();
        Screens.tap(devices.findViewById(R.id.devicesToggleTG));
        Screens.later(1000);
        assertEquals(R.drawable.icon_list_device_transducer, icon(row(devices, 1), R.id.deviceTypeIconIV));
        Screens.later(10000);
        assertFalse(mService.isScanning());
        // No GATT was ever opened on the transducer, so the saved type replaced the probe for the
        // whole scan.
        assertTrue(shadowOf(mTransducer.getDevice()).getBluetoothGatts().isEmpty());
    }

    @Test
    public void statusIconConnectsAndDisconnectsRowOpensTheDeviceScreenWhoseConnectButtonReconnects() {
        DevicesActivity devices = scanned();
        assertEquals(R.drawable.icon_list_disconnected, icon(row(devices, 0), R.id.statusIconIV));
        // Clicking the status icon toggles the connection: the first click connects the CAN node
        // and readies its serial channel, and the second click disconnects it.
        row(devices, 0).findViewById(R.id.statusIconIV).performClick();
        Screens.idle();
        assertEquals(SprayDeviceMgt.State.Connected, mgt(CAN_NODE).getState());
        assertTrue(((CanNodeMgt) mgt(CAN_NODE)).isSerialChannelReady());
        assertEquals(R.drawable.icon_list_connected, icon(row(devices, 0), R.id.statusIconIV));
        row(devices, 0).findViewById(R.id.statusIconIV).performClick();
        Screens.idle();
        assertEquals(SprayDeviceMgt.State.Disconnected, mgt(CAN_NODE).getState());
        assertEquals(R.drawable.icon_list_disconnected, icon(row(devices, 0), R.id.statusIconIV));

        // Clicking the middle of the row both connects the transducer and asks for its device
        // screen, which then shows the connected page.
        row(devices, 1).findViewById(R.id.middleContentLL).performClick();
        Activity transducerScreen = Screens.follow();
        assertEquals(TransducerActivity.class, transducerScreen.getClass());
        assertEquals(SprayDeviceMgt.State.Connected, mgt(TRANSDUCER).getState());
        assertEquals(2, page(transducerScreen));

        // A disconnect from the list reaches the open device screen, which flips back to page 0;
        // its connect button restores page 2.
        row(devices, 1).findViewById(R.id.statusIconIV).performClick();
        Screens.idle();
        assertEquals(0, page(transducerScreen));
        Screens.click(transducerScreen, R.id.connectBTN);
        assertEquals(SprayDeviceMgt.State.Connected, mgt(TRANSDUCER).getState());
        assertEquals(2, page(transducerScreen));

        // The type icon on the CAN node row reconnects it and asks for CanNodeActivity with the
        // address as "deviceId"; only the intent is checked, and the screen is never started.
        row(devices, 0).findViewById(R.id.deviceTypeIconIV).performClick();
        Intent canNodeScreen = Screens.nextStarted();
        assertEquals(CanNodeActivity.class.getName(), canNodeScreen.getComponent().getClassName());
        assertEquals(CAN_NODE, canNodeScreen.getStringExtra("deviceId"));
        assertEquals(SprayDeviceMgt.State.Connected, mgt(CAN_NODE).getState());
    }

    @Test
    public void connectTappedBeforeTheDeviceScreenIsBoundDoesNothingTillTheBind() {
        DevicesActivity devices = scanned();
        row(devices, 1).findViewById(R.id.middleContentLL).performClick();
        // Built step by step instead of through Screens.start, so the connect button can be
        // clicked after resume but before visible().
        ActivityController<TransducerActivity> transducerScreen =
                Robolectric.buildActivity(TransducerActivity.class, Screens.nextStarted()).create().start().resume();
        transducerScreen.get().findViewById(R.id.connectBTN).performClick();
        transducerScreen.visible();
        // Page 2 after visible() shows the screen still ends up connected despite the early click.
        assertEquals(2, page(transducerScreen.get()));
    }

    @Test
    public void aScanEndingBeforeTheMenuIsMadeLeavesTheScreenToShowTheList() {
        AndroidSystem.bluetoothLe();
        new CanNode(CAN_NODE, "CanNode-17");
        // Switched on at an earlier visit: the scan runs while the screen comes up again.
        mApp.startService(new Intent(mApp, DeviceConnectionService.class));
        // The activity is created and started but not resumed, so the whole 10 s scan ends before
        // resume; no transducer exists, so only one row is expected.
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).create().start();
        Screens.later(10000);
        devices.resume().visible();
        assertEquals("On | CanNode-17 | " + CAN_NODE + " | OK, got it", Screens.shown(devices.get()));
    }

    @Test
    public void remoteOffDisconnectsEveryDeviceStopsTheServiceAndEmptiesTheList() {
        DevicesActivity devices = scanned();
        // Both devices are connected before the toggle is tapped, so the test can show that
        // switching off disconnects each of them.
        row(devices, 0).findViewById(R.id.statusIconIV).performClick();
        row(devices, 1).findViewById(R.id.statusIconIV).performClick();
        Screens.idle();
        SprayDeviceMgt canNode = mgt(CAN_NODE);
        SprayDeviceMgt transducer = mgt(TRANSDUCER);
        assertEquals(SprayDeviceMgt.State.Connected, canNode.getState());
        assertEquals(SprayDeviceMgt.State.Connected, transducer.getState());

        // Switching off happens without waiting: both devices are disconnected, the service stops
        // itself and leaves the foreground, and its device list is emptied.
        Screens.tap(devices.findViewById(R.id.devicesToggleTG));
        assertEquals(SprayDeviceMgt.State.Disconnected, canNode.getState());
        assertEquals(SprayDeviceMgt.State.Disconnected, transducer.getState());
        assertFalse(mService.isStarted());
        assertTrue(shadowOf(mService).isStoppedBySelf());
        assertTrue(shadowOf(mService).isForegroundStopped());
        assertTrue(mService.getDeviceList().isEmpty());
        assertEquals("Off | Off | OK, got it", Screens.shown(devices));
    }

    /** Switched off as the peripherals' advertisements come in: their queued results list and probe nothing. */
    @Test
    public void remoteOffAsAdvertisementsComeInLeavesTheListEmptyAndProbesNothing() {
        DevicesActivity devices = openDevices();
        Screens.tap(devices.findViewById(R.id.devicesToggleTG));
        // After 1 s the first advertisements have been listed; the clock is then moved on without
        // running the looper, so later results stay queued.
        Screens.later(1000);
        // The next advertisements are due, still unrun, when the switch is tapped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Switching off with results still queued; when they run, they must neither add rows nor
        // open a GATT on the transducer.
        Screens.tap(devices.findViewById(R.id.devicesToggleTG));
        assertFalse(mService.isStarted());
        assertTrue(mService.getDeviceList().isEmpty());
        assertTrue(shadowOf(mTransducer.getDevice()).getBluetoothGatts().isEmpty());
    }

    @Test
    public void withoutTheLocationPermissionTheRemoteStartsNothing() {
        AndroidSystem.bluetoothLe();
        // No peripherals are created and the permission request is never answered, so tapping the
        // toggle must not start the service or post a foreground notification.
        DevicesActivity devices = Screens.start(new Intent(mApp, DevicesActivity.class));
        Screens.tap(devices.findViewById(R.id.devicesToggleTG));
        assertFalse(mService.isStarted());
        assertNull(shadowOf(mService).getLastForegroundNotification());
    }

    @Test
    public void withoutBleTheErrorDialogShowsAndItsDismissalClosesTheScreen() {
        // bluetoothLe is not called here, so the tap runs into the error path; permissions are
        // granted so only BLE is missing.
        DevicesActivity devices = Screens.start(new Intent(mApp, DevicesActivity.class));
        AndroidSystem.allowRequestedPermissions(devices);
        Screens.tap(devices.findViewById(R.id.devicesToggleTG));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This device does not support Bluetooth Low Energy.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(devices.isFinishing());
        // The screen does not close until the negative button is clicked, and the service is never
        // started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(devices.isFinishing());
        assertFalse(mService.isStarted());
    }
}
