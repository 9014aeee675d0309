/*
 * Robolectric tests that reach the preferences, licences, EULA and contact screens from dashboard
 * tiles, then check picker choices, the values saved in AppPreferenceManager, and the intents the
 * screens start. Most tests start from dashboard(), which syncs the data first and then opens the
 * dashboard with no active network. openingPreferencesStopsTheFirstRunPrompt instead runs a
 * backend server and uses startMainAndSync to wait out a real sync. Pickers are read and used
 * through openPicker, which assumes the picker shows an AlertDialog list; choices only reads the
 * list, while pick clicks one entry.
 */
package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.garvovex.tarmac.io.garvovex.backend.BackendServer;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.SearchResultItem;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J5 preferences, licenses and EULA, J6 contact us: each from its dashboard tile after a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * The application context shared by intents, Realm-backed screens and the preference manager.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Reads back what the screens saved, so assertions do not go through the UI.
     */
    private final AppPreferenceManager mPrefs = new AppPreferenceManager(mApp);

    /** Syncs from the backend stand-in, then opens the dashboard offline. */
    private Activity dashboard() {
        Backend.sync(mApp);
        // With no active network the dashboard is opened on the data synced just before.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return Screens.start(MainActivity.createIntent(mApp, false));
    }

    /**
     * Clicks the tile, then starts the activity the click asked for; throws if the click started
     * nothing.
     */
    private static Activity open(Activity main, int tile) {
        Screens.click(main, tile);
        return Screens.follow();
    }

    private static AlertDialog openPicker(Activity screen, int picker) {
        Screens.click(screen, picker);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Collects each entry's label in list order, then dismisses the dialog without choosing, so
     * the saved value stays unchanged.
     */
    private static List<String> choices(Activity screen, int picker) {
        AlertDialog dialog = openPicker(screen, picker);
        ListView list = dialog.getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(list.getItemAtPosition(i).toString());
        }
        dialog.dismiss();
        return labels;
    }

    /**
     * Clicks the first entry whose label matches, passing its index as both position and id; if no
     * label matches it throws, naming the label.
     */
    private static void pick(Activity screen, int picker, String label) {
        ListView list = openPicker(screen, picker).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(label)) {
                list.performItemClick(list.getChildAt(i), i, i);
                Screens.idle();
                return;
            }
        }
        // Reached only when the loop found no match.
        throw new AssertionError(label + " not offered");
    }

    /**
     * Checks only the view's own visibility flag, not that of its parents.
     */
    private static boolean shows(Activity screen, int view) {
        return screen.findViewById(view).getVisibility() == View.VISIBLE;
    }

    /**
     * Asserts the up arrow is enabled in the action bar, then clicks android.R.id.home and expects
     * the screen to finish.
     */
    private static void assertHomeArrowGoesBack(Activity screen) {
        int options = ((AppCompatActivity) screen).getSupportActionBar().getDisplayOptions();
        assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void regionPickerListsRealmRegionsSavesThePickAndShowsCountriesOnlyForRegionsWithSeveral() {
        Activity prefs = open(dashboard(), R.id.systemConfiguration);
        assertEquals(PreferencesActivity.class, prefs.getClass());
        // Before any pick the screen shows the default region and units, and the country picker is
        // hidden.
        assertTrue(Screens.shown(prefs).contains("Region | North America | Units | GPA"));
        assertFalse(shows(prefs, R.id.countryPIV));
        assertEquals(Arrays.asList("Africa", "Asia", "Australia", "Europe", "North America", "Central & South America"),
                choices(prefs, R.id.regionPIV));

        // Choosing Australia saves its id, sets RESULT_OK for the caller, and reveals the country
        // picker with Australia preselected.
        pick(prefs, R.id.regionPIV, "Australia");
        assertEquals(3, mPrefs.getRegionId());
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
        assertTrue(shows(prefs, R.id.countryPIV));
        assertTrue(Screens.shown(prefs).contains("Region | Australia | Country | Australia"));
        assertEquals(Arrays.asList("Australia", "New Zealand"), choices(prefs, R.id.countryPIV));

        // One store (Europe), no stores (Africa) and region 5 hide the picker again.
        for (String region : new String[] {"Europe", "Africa", "North America"}) {
            // Australia is picked again on every pass so each region is tested hiding a picker
            // that was showing.
            pick(prefs, R.id.regionPIV, "Australia");
            assertTrue(shows(prefs, R.id.countryPIV));
            pick(prefs, R.id.regionPIV, region);
            assertFalse(region, shows(prefs, R.id.countryPIV));
        }
        // North America was the last pick, so its id is the one left saved.
        assertEquals(5, mPrefs.getRegionId());
        assertHomeArrowGoesBack(prefs);
    }

    @Test
    public void pickedCountryIsSavedByNameForThePreferencesAndWhereToBuyScreens() {
        Activity main = dashboard();
        Activity prefs = open(main, R.id.systemConfiguration);
        pick(prefs, R.id.regionPIV, "Australia");
        // The country is saved by its name, not by an id.
        pick(prefs, R.id.countryPIV, "New Zealand");
        assertEquals("New Zealand", mPrefs.getCountryName());

        // Reopening from the dashboard proves the screen restores both picks from storage.
        prefs = open(main, R.id.systemConfiguration);
        assertTrue(Screens.shown(prefs).contains("Region | Australia | Country | New Zealand"));

        // Any stored product works here; the other item fields are null, and the screen shows the
        // saved region and country above its store list.
        Product product = (Product) Realm.getDefaultInstance().where(Product.class).findFirst();
        SearchResultItem item = new SearchResultItem(null, null, product, null);
        Activity whereToBuy = Screens.start(WhereToBuyActivity.createWhereToBuyIntent(mApp, item));
        assertTrue(Screens.shown(whereToBuy).contains("Region: Australia | Country: New Zealand | Stores near you | Kestrelvale"));
    }

    @Test
    public void unitsPickerListsTheUnitsAndSavesThePickedId() {
        Activity main = dashboard();
        Activity prefs = open(main, R.id.systemConfiguration);
        assertEquals(Arrays.asList("GPA", "gal/1000 ft2", "l/ha"), choices(prefs, R.id.unitsPIV));
        pick(prefs, R.id.unitsPIV, "l/ha");
        // The units picker saves the chosen entry's id, and a reopened screen shows its label.
        assertEquals(3, mPrefs.getUnitsId());
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
        assertTrue(Screens.shown(open(main, R.id.systemConfiguration)).contains("Units | l/ha"));
    }

    /** Starts the dashboard online, as the EULA does, and waits for its sync to end. */
    private MainActivity startMainAndSync() {
        // Counting dialogs first means index "shown" is the first dialog this start opens, taken
        // as the sync progress dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity main = Screens.start(MainActivity.createIntent(mApp, false));
        Dialog progress = ShadowDialog.getShownDialogs().get(shown);
        // waitFor polls on wall-clock time, running the main looper between checks, for up to 30 s
        // until the progress dialog closes.
        assertTrue(Screens.waitFor(() -> !progress.isShowing(), Duration.ofSeconds(30)));
        return main;
    }

    @Test
    public void openingPreferencesStopsTheFirstRunPrompt() {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running.
        BackendServer server = Backend.start(BackendServer.DATA_DIR);
        try {
            startMainAndSync();
            // After the first sync the latest dialog is the first-run prompt; its positive button
            // opens the preferences screen.
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(PreferencesActivity.class, Screens.follow().getClass());

            // A second start shows exactly one new dialog, the progress dialog, so the prompt is
            // not shown again.
            int shown = ShadowDialog.getShownDialogs().size();
            startMainAndSync();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void licensesEulaAndPrivacyNoticeOpenTheirPages() {
        Activity prefs = open(dashboard(), R.id.systemConfiguration);
        Screens.click(prefs, R.id.licensesTV);
        Activity licenses = Screens.follow();
        WebView page = licenses.findViewById(R.id.licensesContentWV);
        // Checks the HTML the licences page loaded into its WebView, not a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Open-source licences"));
        assertHomeArrowGoesBack(licenses);

        Screens.click(prefs, R.id.eulaTV);
        Activity eula = Screens.follow();
        WebView text = eula.findViewById(R.id.contentWV);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("End-User Licence Agreement"));
        // Opened from the preferences, the EULA hides its button container and can be closed with
        // the up arrow.
        assertFalse(shows(eula, R.id.buttonsContainerLL));
        assertHomeArrowGoesBack(eula);

        Screens.click(prefs, R.id.privacy);
        // The privacy notice is not a screen of the app; it is asked for as an ACTION_VIEW intent,
        // checked without being started.
        Intent browser = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.vendor.example/en/privacy-notice.html", browser.getDataString());
    }

    @Test
    public void contactUsOpensMailDialerAndBrowser() {
        Activity contact = open(dashboard(), R.id.helpAndSupport);
        // Each contact row only starts an intent, which is checked but never opened: mail through
        // ACTION_SENDTO with a subject, phone through ACTION_DIAL, and the web pages through their
        // addresses.
        Screens.click(contact, R.id.emailFV);
        Intent mail = Screens.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Screens.click(contact, R.id.phoneFV);
        Intent dial = Screens.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", dial.getData().toString());

        Screens.click(contact, R.id.twitterFV);
        assertEquals("https://twitter.com/example", Screens.nextStarted().getDataString());
        Screens.click(contact, R.id.websiteFV);
        Intent site = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.example.com", site.getDataString());
        assertHomeArrowGoesBack(contact);
    }
}
