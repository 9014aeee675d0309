/*
 * Drives TransducerActivity against a simulated Bluetooth transducer reached through the devices
 * list. It covers the saved-products list, the choice of droplet size, live pressure monitoring
 * with its indicators and header colour, renaming through the settings screen, and the disconnect
 * after ten seconds without a reading. openTransducer records the device's type, creates the
 * Transducer unless the test already made one, opens DevicesActivity, switches remote on, taps the
 * first row and builds the activity from the intent that tap started. Tests then move
 * Robolectric's clock with Screens.later and read the screen through helpers that turn the header,
 * lists and indicators into strings. Both activity controllers are kept in fields so tearDown can
 * stop whatever a test left running.
 */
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
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.garvovex.tarmac.io.garvovex.bluetooth.AndroidSystem;
import app.garvovex.tarmac.io.garvovex.bluetooth.Transducer;
import app.garvovex.tarmac.io.garvovex.domain.DeviceType;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.fragments.MonitoringFragment;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DeviceMetadata;
import app.garvovex.tarmac.io.garvovex.managers.OfflineProductManager;
import app.garvovex.tarmac.io.garvovex.views.MonitoringDropletSizeView;

import io.realm.Realm;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J14a-c: the transducer screen of the stand-in transducer, opened from the devices list: saved
 * products, droplet sizes and live pressure monitoring over TransducerImpl's GATT chain; renaming;
 * the 10 s timeout. TransducerImpl keeps one reading every 500 ms by System.currentTimeMillis,
 * which follows Robolectric's clock only in instrumented classes: hence the services package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", instrumentedPackages = "app.garvovex.tarmac.io.garvovex.services")
public class TransducerTest {

    /**
     * The same address is used for the Transducer and for the metadata saved under it, so the two
     * always match.
     */
    private static final String ADDRESS = "00:11:22:33:44:02";

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Created in openTransducer unless a test has already made its own, as the format-read test
     * does so it can set the device up before the screen connects.
     */
    private Transducer mTransducer;
    /**
     * Kept so tearDown can stop it and the rename test can bring the list back to the front.
     */
    private ActivityController<DevicesActivity> mDevices;
    private ActivityController<TransducerActivity> mScreen;

    @Before
    public void setUp() {
        // Product data must be in Realm before OfflineProductManager and the screens look products
        // up by id.
        Backend.sync(mApp);
        AndroidSystem.bindRealService();
    }

    /**
     * Stops the screens a test leaves started: their receivers would hear the next test's
     * transducer.
     */
    @After
    public void tearDown() {
        // Either controller can be null when a test never built it, as in the test that starts the
        // screen without a device.
        for (ActivityController<? extends AppCompatActivity> screen : Arrays.asList(mScreen, mDevices)) {
            // Pausing moves a screen from RESUMED to STARTED, so the next check then stops the
            // same screen; a screen already stopped or destroyed is left as it is.
            if (screen != null && screen.get().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                screen.pause();
            }
            if (screen != null && screen.get().getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
                screen.stop();
            }
        }
    }

    /**
     * The devices list, remote on, with the stand-in transducer (its type known from an earlier
     * probe); a tap on its row opens its screen, which waits for the first reading.
     */
    private TransducerActivity openTransducer() {
        // The metadata is saved before the list starts, so the list already knows this address as
        // a Transducer.
        DeviceMetadata metadata = new DeviceMetadata();
        metadata.setAddress(ADDRESS);
        metadata.setKnownType(DeviceType.Transducer);
        new AppPreferenceManager(mApp).saveDeviceMetadata(metadata);
        AndroidSystem.bluetoothLe();
        // Keeps a Transducer a test made beforehand; otherwise one is made here.
        if (mTransducer == null) {
            mTransducer = new Transducer(ADDRESS, "Sprayer TDW");
        }
        mDevices = Robolectric.buildActivity(DevicesActivity.class).setup();
        // Grants what the list requested when it started, before the toggle is tapped.
        AndroidSystem.allowRequestedPermissions(mDevices.get());
        Screens.tap(mDevices.get().findViewById(R.id.devicesToggleTG));
        // One second of clock lets the device show up as the list's first row.
        Screens.later(1000);
        RecyclerView devices = mDevices.get().findViewById(R.id.devicesRV);
        devices.getChildAt(0).findViewById(R.id.middleContentLL).performClick();
        // Built from the very intent the tapped row started, so the screen opens for this device.
        mScreen = Robolectric.buildActivity(TransducerActivity.class, Screens.nextStarted());
        // Stopping the list here leaves it in the CREATED state, which tearDown skips.
        mDevices.pause().stop();
        TransducerActivity screen = mScreen.setup().get();
        // TransducerImpl starts its read chain on a worker thread.
        assertTrue(Screens.waitFor(() -> !header(screen).isEmpty(), Duration.ofSeconds(5)));
        return screen;
    }

    private static String header(Activity screen) {
        // Empty until the first reading; after that the value and the unit are joined with a
        // space, so 40.0 and psi give "40.0 psi".
        String value = ((TextView) screen.findViewById(R.id.pressureValueTV)).getText().toString();
        return value.isEmpty() ? "" : value + " " + ((TextView) screen.findViewById(R.id.pressureUnitTV)).getText();
    }

    /** Waits, a reading a second, until the header shows the pressure. */
    private static void pressureReaches(Activity screen, String pressure) {
        // Waits up to 12 one-second steps and stops early once the header matches; if it never
        // matches, the assertion reports the last header shown.
        for (int i = 0; i < 12 && !header(screen).equals(pressure); i++) {
            Screens.later(1000);
        }
        assertEquals(pressure, header(screen));
    }

    private static int page(Activity screen) {
        return ((ViewPager) screen.findViewById(R.id.bottomContainerVP)).getCurrentItem();
    }

    private static View row(Activity screen, int list, int position) {
        // The short clock step lets the list lay out its rows before one is read.
        Screens.later(100);
        return ((RecyclerView) screen.findViewById(list)).getChildAt(position);
    }

    private static String rows(Activity screen, int list, int text) {
        // Same short step as in row, so the rows are laid out before their text is joined.
        Screens.later(100);
        RecyclerView rv = screen.findViewById(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows are joined with " | " in screen order, for example "Coarse | Medium | Fine".
            sb.append(i == 0 ? "" : " | ").append(((TextView) rv.getChildAt(i).findViewById(text)).getText());
        }
        return sb.toString();
    }

    /** The monitoring indicators, each with its status unless normal. */
    private static String indicators(Activity screen) {
        LinearLayout list = screen.findViewById(R.id.monitoringIndicatorsLL);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            MonitoringDropletSizeView indicator = (MonitoringDropletSizeView) list.getChildAt(i);
            MonitoringDropletSizeView.Status status = indicator.getStatus();
            // A null or NORMAL status adds nothing, so "Medium ON_TARGET" stands apart from a
            // plain "Coarse".
            sb.append(i == 0 ? "" : " | ").append(((TextView) indicator.findViewById(R.id.dropletSizeTV)).getText())
                    .append(status == null || status == MonitoringDropletSizeView.Status.NORMAL ? "" : " " + status);
        }
        return sb.toString();
    }

    /** J14a, with J14b: the readings that move the indicator come notified over the GATT chain. */
    @Test
    public void aNozzleAddedFromTheTransducerIsMonitoredAgainstItsTargetSizeAsThePressureMoves() {
        TransducerActivity screen = openTransducer();
        assertEquals(0, page(screen));
        assertEquals("", rows(screen, R.id.offlineProductsRV, R.id.nozzleNameTV));

        Screens.click(screen, R.id.addMoreNozzlesBTN);
        Intent selectBy = Screens.nextStarted();
        assertEquals(SelectByActivity.class.getName(), selectBy.getComponent().getClassName());
        // The transducer screen is stopped while the search and details screens run in front of
        // it.
        mScreen.pause().stop();
        Activity search = Screens.start(selectBy);
        search.findViewById(R.id.queryET).requestFocus();
        Screens.later(1000);
        SearchTest.type(search, "ALF11003");
        SearchTest.row(search, 0).performClick();
        Activity details = Screens.follow();
        shadowOf(details).clickMenuItem(R.id.action_download_data);
        Screens.idle();
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Back to transducer", saved.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent back = Screens.nextStarted();
        assertEquals(TransducerActivity.class.getName(), back.getComponent().getClassName());
        // Only the flag is checked here; the clearing of the screens above is done by hand below.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Cleared to the top: the screens above the transducer's close and it comes back.
        details.finish();
        search.finish();
        mScreen.restart().resume();
        Screens.idle();

        // The product saved from its details now fills the offline list; the removal at the end
        // checks its id, 2.
        assertEquals("QXALF110-03 & ALF11003", rows(screen, R.id.offlineProductsRV, R.id.nozzleNameTV));
        row(screen, R.id.offlineProductsRV, 0).performClick();
        // Choosing a product turns the pager to page 1, the droplet sizes, and choosing a size
        // turns it to page 2, the monitoring.
        assertEquals(1, page(screen));
        assertEquals("Coarse | Medium | Fine", rows(screen, R.id.dropletSizeRV, R.id.dropletSizeTV));
        row(screen, R.id.dropletSizeRV, 1).performClick();
        Screens.idle();
        assertEquals(2, page(screen));
        // Medium on this product spans 35 to 60 psi.
        assertEquals("35 - 60 psi", ((TextView) screen.findViewById(R.id.pressureRangeTV)).getText().toString());

        pressureReaches(screen, "40.0 psi");
        // At 40.0 psi, inside 35 - 60, the chosen Medium indicator is ON_TARGET.
        assertEquals("Out of range | Coarse | Medium ON_TARGET | Fine | Out of range", indicators(screen));
        pressureReaches(screen, "30.0 psi");
        // At 30.0 psi, below Medium's range, the reading falls on Coarse, which is marked
        // OFF_TARGET while Medium keeps TARGET.
        assertEquals("Out of range | Coarse OFF_TARGET | Medium TARGET | Fine | Out of range", indicators(screen));

        Screens.click(screen, R.id.closeMonitoringIV);
        assertEquals(0, page(screen));
        row(screen, R.id.offlineProductsRV, 0).findViewById(R.id.removeIV).performClick();
        assertEquals("", rows(screen, R.id.offlineProductsRV, R.id.nozzleNameTV));
        // Removing the row also takes product 2 out of the offline store, not only off the list.
        assertFalse(new OfflineProductManager(mApp).isOfflineProduct(2));
    }

    /** Monitoring the product saved for offline use (as its details' download item does) against a target size. */
    private TransducerActivity monitor(int productId, int targetRow) {
        // The product is saved offline before the screen opens, so it is row 0 of the offline
        // list; targetRow indexes the droplet sizes that follow.
        new OfflineProductManager(mApp).downloadOfflineProductData(productId);
        TransducerActivity screen = openTransducer();
        row(screen, R.id.offlineProductsRV, 0).performClick();
        row(screen, R.id.dropletSizeRV, targetRow).performClick();
        Screens.idle();
        return screen;
    }

    private static int headerColor(Activity screen) {
        // Reads the header colour from its ColorDrawable background.
        return ((ColorDrawable) screen.findViewById(R.id.pressureHeaderRL).getBackground()).getColor();
    }

    @Test
    public void withUnits3ThePressureShowsInBarAndFallsInTheMetricRanges() {
        // Metric units make the header show bar and apply the product's bar ranges.
        new AppPreferenceManager(mApp).setUnits(AppPreferenceManager.UNITS_ID_LITRES_PER_HA);
        TransducerActivity screen = monitor(2, 1);
        assertEquals("2 - 4 bar", ((TextView) screen.findViewById(R.id.pressureRangeTV)).getText().toString());
        // 30 psi: coarse in psi, medium in bar.
        pressureReaches(screen, "2.0 bar");
        assertEquals("Out of range | Coarse | Medium ON_TARGET | Fine | Out of range", indicators(screen));
        // The header takes the target colour while the reading is on the chosen size.
        assertEquals(mApp.getColor(R.color.target), headerColor(screen));
    }

    @Test
    public void aPressureAboveOrBelowTheProductsRangeIsWayOffTarget() {
        TransducerActivity screen = monitor(2, 0);
        // 70 psi lies above the product's ranges, so the last Out of range indicator is
        // WAY_OFF_TARGET and the header turns the way_off_target colour.
        pressureReaches(screen, "70.0 psi");
        assertEquals("Out of range | Coarse TARGET | Medium | Fine | Out of range WAY_OFF_TARGET", indicators(screen));
        assertEquals(mApp.getColor(R.color.way_off_target), headerColor(screen));
        pressureReaches(screen, "10.0 psi");
        // 10 psi lies below the ranges, so the first Out of range indicator takes WAY_OFF_TARGET
        // instead.
        assertEquals("Out of range WAY_OFF_TARGET | Coarse TARGET | Medium | Fine | Out of range", indicators(screen));
    }

    @Test
    public void anotherProductWithNoPressuresForItsTargetInTheSavedUnitsKeepsNoCurrentSizeOfTheFirst() {
        // QXVSA110-03 keeps its very coarse pressure in l/ha only.
        Product vsa = (Product) Realm.getDefaultInstance().where(Product.class).equalTo("id", 4).findFirst();
        // The pressures are removed before product 4 is saved offline, so the saved copy lacks
        // them.
        vsa.getRecommendedDropletSizes().removeIf(p -> p.getDropletSize().getSize().equals("VC") && p.getMeasurementUnit().getId() != 3);
        new OfflineProductManager(mApp).downloadOfflineProductData(4);
        // Product 2 is also saved and monitored against row 0; product 4 is the list's second row.
        TransducerActivity screen = monitor(2, 0);
        // Medium against a coarse target: off target, and the medium indicator pulses.
        pressureReaches(screen, "40.0 psi");
        // Stopping the device holds the current size at the last reading while the test switches
        // product.
        mTransducer.stop();

        Screens.click(screen, R.id.closeMonitoringIV);
        row(screen, R.id.offlineProductsRV, 1).performClick();
        // Extremely coarse | Coarse | Very coarse
        row(screen, R.id.dropletSizeRV, 2).performClick();
        // With no pressures for the chosen size in the saved units, the screen shows a toast
        // instead of monitoring.
        assertEquals(mApp.getString(R.string.transducer_no_dropletsize_pressure_info_for_product), ShadowToast.getTextOfLatestToast());
        // Robolectric plays the endless pulse once; back on the screen it starts again.
        mScreen.pause().resume();
        Screens.later(100);
        // The indicators show the second product's sizes with none marked current, so nothing of
        // the first product's state carries over.
        assertEquals("Out of range | Extremely coarse | Coarse | Out of range", indicators(screen));
    }

    @Test
    public void aReadingHandedToTheMonitoringAfterTheScreenIsGoneIsDropped() {
        TransducerActivity screen = monitor(2, 1);
        pressureReaches(screen, "40.0 psi");
        MonitoringFragment monitoring = null;
        // The monitoring fragment is picked from the fragment manager while the screen still
        // exists.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MonitoringFragment) {
                monitoring = (MonitoringFragment) fragment;
            }
        }
        mScreen.pause().stop().destroy();
        // The test passes when this call returns without throwing after the screen has been
        // destroyed.
        monitoring.setPressure(new BigDecimal("30"));
    }

    @Test
    public void theSettingsItemRenamesTheTransducerForItsTitleAndTheDevicesList() {
        TransducerActivity screen = openTransducer();
        // The title starts as the device's advertised name.
        assertEquals("Sprayer TDW", screen.getTitle().toString());
        shadowOf(screen).clickMenuItem(R.id.action_transducer_settings);
        Intent intent = Screens.nextStarted();
        mScreen.pause().stop();
        Activity settings = Screens.start(intent);
        settings.findViewById(R.id.transducerNamePIV).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textET)).setText("Left boom");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        settings.finish();
        // The screen is restarted after settings closes, so its title shows the saved custom name.
        mScreen.restart().resume();
        Screens.idle();

        assertEquals("Left boom", screen.getTitle().toString());
        assertEquals("Left boom", new AppPreferenceManager(mApp).getDeviceMetadata(ADDRESS).getCustomName());
        mScreen.pause().stop();
        mDevices.restart().resume();
        Screens.later(100);
        // The list row shows the custom name, then on a new line the advertised name and the
        // address; the message prints the whole screen if the check fails.
        assertTrue(Screens.shown(mDevices.get()), Screens.shown(mDevices.get()).contains("Left boom\nSprayer TDW | " + ADDRESS));
    }

    /** The temperature notified just before each pressure leaves the pressure readings, and the timer, going. */
    @Test
    public void aTemperatureNotifiedJustBeforeEachPressureLeavesThePressureReadingsComing() {
        TransducerActivity screen = openTransducer();
        // A notified reading arms the app's timer.
        Screens.later(1000);
        // The temperature comes just before the next pressure, and the pressure must still reach
        // the header within the wait.
        mTransducer.notifyTemperature();
        pressureReaches(screen, "10.0 psi");
        // Child 2 of the main flipper is the live view; after a disconnect it shows child 0, as
        // the timeout test checks.
        assertEquals(2, ((ViewFlipper) screen.findViewById(R.id.mainContainerVP)).getDisplayedChild());
    }

    /** A read of the pressure's format that fails is made again, and the readings keep its tenths of psi. */
    @Test
    public void aFailedReadOfThePressureFormatIsMadeAgainAndTheReadingsShowInPsi() {
        mTransducer = new Transducer(ADDRESS, "Sprayer TDW");
        // Set up before openTransducer, which keeps this instance, so the screen's first read of
        // the format fails.
        mTransducer.failFormatRead();
        pressureReaches(openTransducer(), "40.0 psi");
    }

    /** Opened without a device, as the details' "Back to transducer" does when no transducer screen is open. */
    @Test
    public void theSettingsItemOfAScreenWithoutADeviceOpensNothing() {
        // Started with no device in the intent, so the settings item has no device to open
        // settings for.
        TransducerActivity screen = Screens.start(TransducerActivity.createIntent(mApp));
        shadowOf(screen).clickMenuItem(R.id.action_transducer_settings);
        assertNull(Screens.nextStarted());
    }

    @Test
    public void tenSecondsWithoutAReadingDisconnectsAndTellsTheDeviceIsNotResponding() {
        TransducerActivity screen = openTransducer();
        // A notified reading arms the app's timer.
        Screens.later(1000);
        mTransducer.stop();
        // With the last reading about a second in, 8.5 s more keeps the wait under ten seconds and
        // the live view stays up; the next 2 s pass the limit.
        Screens.later(8500);
        assertEquals(2, ((ViewFlipper) screen.findViewById(R.id.mainContainerVP)).getDisplayedChild());
        Screens.later(2000);
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.mainContainerVP)).getDisplayedChild());
        // The disconnect is reported to the user by a toast.
        assertEquals("The device is not responding.", ShadowToast.getTextOfLatestToast());
    }
}
