package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.bluetooth.AndroidSystem;
import app.garvovex.tarmac.io.garvovex.adapters.NozzleAdapter;
import app.garvovex.tarmac.io.garvovex.bluetooth.CanNode;
import app.garvovex.tarmac.io.garvovex.fragments.NozzleSegmentFragment;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DeviceMetadata;
import app.garvovex.tarmac.io.garvovex.services.CanNodeMgt;
import app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService;
import app.garvovex.tarmac.io.garvovex.services.SprayDeviceMgt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * J15a-d: the CAN node's screens with the stand-in node, opened from the devices list: the
 * password, the two nozzle segments and their polling, opening and closing nozzles, the node's
 * settings; and a node that stops answering. The app's command thread (4 s reply timeout) and its
 * refresh thread (a poll every 5 s) run in real time, while the tests run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class CanNodeTest {

    private static final String CAN_NODE = "00:11:22:33:44:01";
    private static final String TABS = "CanNode-17 | Segment 1 | Segment 2 | ";

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final AppPreferenceManager mPreferences = new AppPreferenceManager(mApp);
    private final Deque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();
    private DeviceConnectionService mService;
    private CanNode mNode;

    @Before
    public void setUp() {
        mService = AndroidSystem.bindRealService();
        AndroidSystem.bluetoothLe();
        mNode = new CanNode(CAN_NODE, "CanNode-17");
    }

    /** Closes the screens, which ends the polling and their receivers, and switches the remote off. */
    @After
    public void tearDown() {
        if (!mScreens.isEmpty()) {
            mScreens.peek().pause().stop();
        }
        mScreens.forEach(ActivityController::destroy);
        mService.turnOff();
        Screens.idle();
    }

    /** The devices list with the remote on; a tap on the node's row opens its screen. */
    private CanNodeActivity openNode() {
        ActivityController<DevicesActivity> devices =
                Robolectric.buildActivity(DevicesActivity.class, new Intent(mApp, DevicesActivity.class)).setup();
        mScreens.push(devices);
        Screens.idle();
        AndroidSystem.allowRequestedPermissions(devices.get());
        Screens.tap(devices.get().findViewById(R.id.devicesToggleTG));
        Screens.later(1000);
        row(devices.get()).findViewById(R.id.middleContentLL).performClick();
        return follow(CanNodeActivity.class);
    }

    private static View row(Activity devices) {
        Screens.later(100);
        return ((RecyclerView) devices.findViewById(R.id.devicesRV)).getChildAt(0);
    }

    /** Opens the screen the app started; the one beneath goes to the background. */
    private <T extends Activity> T follow(Class<T> cls) {
        Intent intent = Screens.nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        mScreens.peek().pause();
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        mScreens.peek().stop();
        mScreens.push(screen);
        Screens.idle();
        return screen.get();
    }

    /** Back: the screen in front closes and the one beneath comes to the front again. */
    private Activity back() {
        ActivityController<? extends Activity> top = mScreens.pop();
        top.pause();
        Activity screen = mScreens.peek().restart().resume().get();
        top.stop().destroy();
        Screens.idle();
        return screen;
    }

    /** Runs the main looper, while the node answers in real time, until the screen shows the text. */
    private static String shows(Activity screen, String text) {
        Screens.waitFor(() -> Screens.shown(screen).contains(text), Duration.ofSeconds(2));
        return Screens.shown(screen);
    }

    /** Waits for the refresh thread's next poll, which comes within its 5 s. */
    private void nextPoll() {
        CanNodeMgt node = mgt();
        long last = node.getTimestampLastExecutedCommand();
        assertTrue(Screens.waitFor(() -> node.getTimestampLastExecutedCommand() > last, Duration.ofSeconds(6)));
    }

    private CanNodeMgt mgt() {
        return (CanNodeMgt) mService.getSprayDevice(CAN_NODE).getSprayDeviceMgt();
    }

    /** Whether the password prompt, and only it, has come up and shows. */
    private static boolean prompted() {
        Screens.waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty(), Duration.ofSeconds(2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ShadowDialog.getShownDialogs().size() == 1 && dialog.isShowing()
                && ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().equals("Enter password");
    }

    /** Types the text into the field of the dialog in front and taps OK. */
    private static void enter(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private String savedPassword() {
        return mPreferences.getDeviceMetadata(CAN_NODE).getCanNodePassword();
    }

    private static View segment(Activity screen, int index) {
        return ((ViewGroup) screen.findViewById(R.id.segmentsContainerVF)).getChildAt(index);
    }

    private static void tab(Activity screen, int index) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.segmentsTabsTL)).getChildAt(0)).getChildAt(index).performClick();
        Screens.idle();
    }

    private static View nozzleToggle(Activity screen, int segment, int row) {
        return ((RecyclerView) segment(screen, segment).findViewById(R.id.nozzleListRC)).getChildAt(row)
                .findViewById(R.id.nozzleToggleTG);
    }

    private static String rows(String... states) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < states.length; i++) {
            sb.append(" | #").append(i + 1).append(" | ").append(states[i]);
        }
        return sb.toString();
    }

    /** J15a: the locked node answers "Enter Password"; the password typed at the prompt unlocks it. */
    @Test
    public void lockedNodeAsksForThePasswordAndTheOneTypedUnlocksItAndIsSavedForTheNode() {
        mNode.lock("1234");
        CanNodeActivity screen = openNode();
        assertTrue(prompted());
        enter(R.id.integerET, "1234");
        assertEquals(TABS + "16 valves in segment 1 | All closed" + rows("Closed", "Closed", "Closed", "Closed", "Closed"),
                shows(screen, "valves"));
        assertFalse(screen.isLoading());
        assertEquals("1234", savedPassword());
    }

    /** A saved password that the node refuses is cleared, and the prompt comes. */
    @Test
    public void refusedSavedPasswordIsClearedAndTheRightOneTypedAtThePromptUnlocks() {
        DeviceMetadata metadata = mPreferences.getDeviceMetadata(CAN_NODE);
        metadata.setCanNodePassword("1111");
        mPreferences.saveDeviceMetadata(metadata);
        mNode.lock("1234");
        CanNodeActivity screen = openNode();
        assertTrue(prompted());
        assertNull(savedPassword());
        enter(R.id.integerET, "1234");
        assertTrue(shows(screen, "valves").contains("16 valves in segment 1"));
        assertEquals("1234", savedPassword());
    }

    @Test
    public void savedPasswordUnlocksTheNodeWithoutAPrompt() {
        DeviceMetadata metadata = mPreferences.getDeviceMetadata(CAN_NODE);
        metadata.setCanNodePassword("1234");
        mPreferences.saveDeviceMetadata(metadata);
        mNode.lock("1234");
        CanNodeActivity screen = openNode();
        assertTrue(shows(screen, "valves").contains("16 valves in segment 1"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** J15b: "GV 32" after the id, its two bits a nozzle split into the segments; then every 5 s. */
    @Test
    public void segmentsShowTheNodesNozzlesLeavingOutAbsentOnesAndFollowItsPollsEveryFiveSeconds() {
        mNode.open(2, 17);
        mNode.absent(16, 29, 30, 31);
        CanNodeActivity screen = openNode();
        assertEquals(TABS + "16 valves in segment 1 | 1 open" + rows("Closed", "Closed", "Open", "Closed", "Closed"),
                shows(screen, "valves"));
        tab(screen, 1);
        assertEquals(TABS + "12 valves in segment 2 | 1 open" + rows("Open", "Closed", "Closed", "Closed", "Closed"),
                Screens.shown(screen));

        mNode.open(18, 28);
        nextPoll();
        assertEquals(TABS + "12 valves in segment 2 | 3 open" + rows("Open", "Open", "Closed", "Closed", "Closed"),
                Screens.shown(screen));
    }

    /** J15c: "OV n" and "CV n" for a nozzle's toggle, for each nozzle of the segment for its toggle. */
    @Test
    public void nozzleTogglesOpenAndCloseTheirNozzleAndTheSegmentToggleAllOfItsNozzlesAtTheNode() {
        mNode.open(2);
        CanNodeActivity screen = openNode();
        shows(screen, "valves");
        Screens.tap(nozzleToggle(screen, 0, 0));
        Screens.tap(nozzleToggle(screen, 0, 2));
        tab(screen, 1);
        Screens.tap(segment(screen, 1).findViewById(R.id.segmentToggleTG));
        shows(screen, "All open");

        nextPoll();
        assertEquals(TABS + "16 valves in segment 2 | All open" + rows("Open", "Open", "Open", "Open", "Open"),
                Screens.shown(screen));
        tab(screen, 0);
        assertEquals(TABS + "16 valves in segment 1 | 1 open" + rows("Open", "Closed", "Closed", "Closed", "Closed"),
                Screens.shown(screen));
    }

    /** A poll's list comes in, and a nozzle's toggle is tapped before the rows are laid out again. */
    @Test
    public void aNozzleToggleTappedBeforeThePolledListIsLaidOutIsDropped() {
        CanNodeActivity screen = openNode();
        shows(screen, "valves");
        NozzleAdapter nozzles = (NozzleAdapter) ((RecyclerView) segment(screen, 0).findViewById(R.id.nozzleListRC)).getAdapter();
        ((NozzleSegmentFragment) screen.getSupportFragmentManager().findFragmentById(R.id.segment1F))
                .updateData(new ArrayList<>(nozzles.getItems()));
        Screens.tap(nozzleToggle(screen, 0, 0));
        assertFalse(mgt().hasCommandsQueued());
        assertFalse(nozzleToggle(screen, 0, 0).isActivated());
        assertEquals(TABS + "16 valves in segment 1 | All closed" + rows("Closed", "Closed", "Closed", "Closed", "Closed"),
                Screens.shown(screen));
    }

    /** The screen is back in front and leaves again before the node answers its first fetch. */
    @Test
    public void aScreenLeftBeforeItsFirstFetchIsAnsweredPollsNoMore() {
        openNode();
        CanNodeMgt node = mgt();
        assertTrue(Screens.waitFor(() -> node.getTimestampLastExecutedCommand() > 0, Duration.ofSeconds(2)));
        mScreens.peek().pause().resume().pause();
        long last = node.getTimestampLastExecutedCommand();
        assertTrue(Screens.waitFor(() -> node.getTimestampLastExecutedCommand() > last, Duration.ofSeconds(2)));
        long answered = node.getTimestampLastExecutedCommand();
        assertFalse(Screens.waitFor(() -> node.getTimestampLastExecutedCommand() > answered, Duration.ofSeconds(6)));
        mScreens.peek().resume();
    }

    /** The node's screen restored once the remote is off, so that the service lists no node. */
    @Test
    public void aNodeScreenWithoutItsNodeStaysOpenAndItsSettingsOpenNothing() {
        ActivityController<CanNodeActivity> screen =
                Robolectric.buildActivity(CanNodeActivity.class, CanNodeActivity.createIntent(mApp, CAN_NODE)).setup();
        mScreens.push(screen);
        shadowOf(screen.get()).clickMenuItem(R.id.action_device_settings);
        assertNull(Screens.nextStarted());
        assertFalse(screen.get().isFinishing());
    }

    /** J15d: the name kept for the node (title, list), the address from "GA" and set with "SA n", the id. */
    @Test
    public void settingsNameTheNodeAndSetItsSegmentAddressShowingTheNodeId() {
        CanNodeActivity screen = openNode();
        shows(screen, "valves");
        shadowOf(screen).clickMenuItem(R.id.action_device_settings);
        CanNodeSettingsActivity settings = follow(CanNodeSettingsActivity.class);
        assertEquals("Back end | Name | Segment 1 address | 1 | Segment 2 address | 2 | Node ID | 4711",
                shows(settings, "4711"));

        Screens.click(settings, R.id.canNodeNamePIV);
        enter(R.id.textET, "Boom left");
        Screens.click(settings, R.id.segment1AddressPIV);
        enter(R.id.integerET, "7");
        assertEquals("Back end | Name | Boom left | Segment 1 address | 7 | Segment 2 address | 8 | Node ID | 4711",
                Screens.shown(settings));
        assertEquals("Boom left", mPreferences.getDeviceMetadata(CAN_NODE).getCustomName());

        assertTrue(shows(back(), "valves").startsWith("Boom left | Segment 1"));
        shadowOf(screen).clickMenuItem(R.id.action_device_settings);
        settings = follow(CanNodeSettingsActivity.class);
        assertTrue(shows(settings, "4711").contains("Segment 1 address | 7 | Segment 2 address | 8"));
        back();
        Activity devices = back();
        assertEquals("Boom left\nCanNode-17", ((TextView) row(devices).findViewById(R.id.deviceNameTV)).getText().toString());
    }

    /** A line the node sends unasked, before the app has sent it a command, is let pass. */
    @Test
    public void aLineTheNodeSendsBeforeAnyCommandIsLetPassAndItsScreenThenShowsTheNozzles() {
        ActivityController<DevicesActivity> devices =
                Robolectric.buildActivity(DevicesActivity.class, new Intent(mApp, DevicesActivity.class)).setup();
        mScreens.push(devices);
        Screens.idle();
        AndroidSystem.allowRequestedPermissions(devices.get());
        Screens.tap(devices.get().findViewById(R.id.devicesToggleTG));
        Screens.later(1000);
        row(devices.get()).findViewById(R.id.statusIconIV).performClick();
        Screens.idle();
        assertTrue(mgt().isSerialChannelReady());
        mNode.say("CAN node ready");
        Screens.idle();
        row(devices.get()).findViewById(R.id.middleContentLL).performClick();
        assertTrue(shows(follow(CanNodeActivity.class), "valves").contains("16 valves in segment 1"));
    }

    /** After 4 s without a reply the app drops its queue, disconnects and says so. */
    @Test
    public void nodeThatStopsAnsweringIsDroppedAfterFourSecondsWithItsQueuedCommands() {
        CanNodeActivity screen = openNode();
        shows(screen, "valves");
        mNode.stopAnswering();
        Screens.tap(segment(screen, 0).findViewById(R.id.segmentToggleTG));
        CanNodeMgt node = mgt();
        assertTrue(node.hasCommandsQueued());

        BooleanSupplier notResponding = () -> ShadowToast.showedToast("The device is not responding.");
        assertFalse(Screens.waitFor(notResponding, Duration.ofSeconds(3)));
        assertTrue(Screens.waitFor(notResponding, Duration.ofSeconds(3)));
        assertFalse(node.hasCommandsQueued());
        assertEquals(SprayDeviceMgt.State.Disconnected, node.getState());
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.mainContainerVP)).getDisplayedChild());
    }

    /** A disconnect while the command thread retries a write the busy node refused ends that thread. */
    @Test
    public void disconnectWhileTheBusyNodesWriteIsRetriedEndsTheCommandThreadThere() throws InterruptedException {
        CanNodeActivity screen = openNode();
        shows(screen, "valves");
        mNode.busy();
        Screens.tap(nozzleToggle(screen, 0, 0));
        CanNodeMgt node = mgt();
        assertTrue(Screens.waitFor(() -> !node.hasCommandsQueued(), Duration.ofSeconds(1)));
        row(mScreens.peekLast().get()).findViewById(R.id.statusIconIV).performClick();
        // Until the main looper runs, the disconnect is not reported and the connection stays.
        Thread.sleep(1000);

        assertFalse(Screens.waitFor(() -> ShadowToast.showedToast("The device is not responding."), Duration.ofSeconds(6)));
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.mainContainerVP)).getDisplayedChild());
    }
}
