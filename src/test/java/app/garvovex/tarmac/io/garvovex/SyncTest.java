/*
 * Checks how MainActivity brings the Realm database up to date from a local backend server started
 * on a directory of JSON files. startMainAndSync starts MainActivity, picks out the progress
 * dialog it shows and waits until that dialog closes. Results are read from Realm row counts and
 * from the sync time stored in the default shared preferences. Several tests copy the data set
 * into a temporary folder so they can drop a file, break a row or move the files' modification
 * times, which set the server's last update time. Every test must assign mServer, because tearDown
 * stops it.
 */
package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.backend.BackendServer;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily;
import app.garvovex.tarmac.io.garvovex.domain.OnlineStore;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.Region;

import io.realm.Realm;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

/**
 * J4: MainActivity syncs Realm from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Gives each test its own folder, removed after the test, for altered copies of the data.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Assigned by every test before it syncs; tearDown relies on that.
     */
    private BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Starts MainActivity as the EULA does and waits until the sync dialog has closed. */
    private MainActivity startMainAndSync() {
        // Counting the dialogs shown before the start lets the dialog at that index be the one
        // this start opened, not one left from an earlier start in the same test.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity main = Screens.start(MainActivity.createIntent(mApp, false));
        Dialog progress = ShadowDialog.getShownDialogs().get(shown);
        assertTrue(progress instanceof ProgressDialog);
        // The assertion fails the test if the dialog is still showing after 30 seconds.
        assertTrue(Screens.waitFor(() -> !progress.isShowing(), Duration.ofSeconds(30)));
        return main;
    }

    private long syncDate() {
        // The default of 0 means no sync has been recorded; tests compare this value before and
        // after a start to tell whether a download happened.
        return PreferenceManager.getDefaultSharedPreferences(mApp).getLong("garvovex_sync_date", 0);
    }

    /**
     * Takes a raw Class so that one helper can count any Realm model.
     */
    private static int count(Class cls) {
        return Realm.getDefaultInstance().where(cls).findAll().size();
    }

    @Test
    public void firstStartImportsTheServerDataAndOffersPreferences() {
        mServer = Backend.start(BackendServer.DATA_DIR);
        startMainAndSync();

        // These counts belong to the packaged data directory, so editing its JSON files changes
        // them.
        assertEquals(9, count(Product.class));
        assertEquals(6, count(Region.class));
        assertEquals(3, count(OnlineStore.class));
        ChemicalFamily family = (ChemicalFamily) Realm.getDefaultInstance().where(ChemicalFamily.class).equalTo("code", "VSA").findFirst();
        // Checks a value computed from the imported data, not only the number of rows.
        assertEquals(1, family.getFamilyRanking(5));
        // The downloaded archive is unpacked under the files directory, and the JSON files stay
        // there after the import.
        assertTrue(new File(mApp.getFilesDir(), "garvovexDbUnzipped/Product.json").exists());
        assertTrue(syncDate() > 0);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // After a first sync, the prompt's positive button starts PreferencesActivity.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PreferencesActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void secondStartAgainstUnchangedDataDownloadsNothing() {
        mServer = Backend.start(BackendServer.DATA_DIR);
        startMainAndSync();
        long firstSync = syncDate();

        // Against unchanged data the second start keeps the earlier sync date, so nothing new was
        // imported.
        startMainAndSync();
        assertEquals(firstSync, syncDate());
        assertEquals(9, count(Product.class));
    }

    @Test
    public void unreachableServerChangesNothing() {
        mServer = Backend.start(BackendServer.DATA_DIR);
        // Stopping the server before the start leaves it unreachable; the app must then record no
        // sync and import no rows.
        mServer.stop();
        startMainAndSync();

        assertEquals(0, syncDate());
        assertEquals(0, count(Product.class));
    }

    /** A copy of the data set's JSON files, the one named left out. */
    private File dataWithout(String name) throws Exception {
        // TemporaryFolder.newFolder fails if data already exists, so a test can call this only
        // once.
        File data = mTemp.newFolder("data");
        for (File file : BackendServer.DATA_DIR.listFiles()) {
            if (file.isFile() && !file.getName().equals(name)) {
                // COPY_ATTRIBUTES keeps each file's modification time, so an unaltered copy
                // reports the same last update as the packaged data.
                Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        return data;
    }

    /** Sets the server's lastUpdated, which is its newest file's time. */
    private static void updatedAt(File data, long time) {
        // Every file gets the same time, so the newest file, and with it the server's lastUpdated,
        // is exactly the given time.
        for (File file : data.listFiles()) {
            // setLastModified returns false when the time cannot be set, and the test stops there
            // instead of running on the old times.
            assertTrue(file.setLastModified(time));
        }
    }

    @Test
    public void theServerTimeIsReadAsUtcInAnyDeviceZone() throws Exception {
        // The default zone is shared by the whole JVM, so it is restored in finally for the tests
        // that follow.
        TimeZone zone = TimeZone.getDefault();
        try {
            File data = dataWithout("");
            // The data is set a minute in the past, so the first sync comes after the data's last
            // update.
            updatedAt(data, System.currentTimeMillis() - 60_000);
            mServer = Backend.start(data);
            // UTC-6: read as local, unchanged data would look six hours newer than the last sync
            TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
            startMainAndSync();
            long lastSync = syncDate();
            startMainAndSync();
            // An unchanged sync date means the server time was not read as Chicago local time.
            assertEquals(lastSync, syncDate());

            // UTC+1: read as local, an update half an hour after the sync would look older than it
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            lastSync = syncDate();
            // For example, with a sync at 12:00 UTC the data is set to 12:30 UTC; read as Berlin
            // local time it would count as 11:30 UTC, look older than the sync and be skipped.
            updatedAt(data, lastSync + 30 * 60_000);
            startMainAndSync();
            assertTrue(syncDate() > lastSync);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void changedServerDataIsImportedAfterAScreenHasReadFromRealm() throws Exception {
        File data = dataWithout("");
        updatedAt(data, System.currentTimeMillis() - 60_000);
        mServer = Backend.start(data);
        startMainAndSync();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PreferencesActivity.class, Screens.follow().getClass());

        File stores = new File(data, "OnlineStore.json");
        List<String> rows = Files.readAllLines(stores.toPath());
        // Dropping the line at index 1 removes one store row, so the expected count falls from 3
        // to 2.
        rows.remove(1);
        Files.write(stores.toPath(), rows);
        long lastSync = syncDate();
        // A time one minute past the last sync makes the server data newer, so this start
        // downloads again.
        updatedAt(data, lastSync + 60_000);
        startMainAndSync();

        assertEquals(2, count(OnlineStore.class));
        assertTrue(syncDate() > lastSync);
    }

    @Test
    public void aRowThatFailsToParseImportsNoneOfItsTableAndRecordsNoSync() throws Exception {
        File data = dataWithout("");
        File stores = new File(data, "OnlineStore.json");
        List<String> rows = Files.readAllLines(stores.toPath());
        // The line at index 2 becomes an object with only a string id; because it fails to parse,
        // the whole OnlineStore table stays empty and no sync date is stored.
        rows.set(2, "{\"id\":\"two\"},");
        Files.write(stores.toPath(), rows);
        mServer = Backend.start(data);
        startMainAndSync();

        assertEquals(0, count(OnlineStore.class));
        assertEquals(0, syncDate());
    }

    @Test
    public void aFileMissingFromTheZipLeavesTheOthersImported() throws Exception {
        // The zip lacks only the OnlineStore data; the other tables import in full and the sync
        // still counts as done.
        mServer = Backend.start(dataWithout("OnlineStore.json"));
        startMainAndSync();

        assertEquals(0, count(OnlineStore.class));
        assertEquals(9, count(Product.class));
        assertTrue(syncDate() > 0);
    }
}
