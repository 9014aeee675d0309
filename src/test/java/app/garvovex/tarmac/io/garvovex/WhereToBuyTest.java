/*
 * Drives the where-to-buy screen under Robolectric, reached from a search result row and from a
 * product's details menu, and checks both what it shows and the intents it starts. Each test
 * begins from data that Backend.sync loads. Clicks start intents, and the test takes them back in
 * order from Screens.nextStarted or follows them into the started activity. The helpers locate
 * laid-out list rows, check that an intent is a view or a dial, and run a zip code search.
 */
package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * J9a where to buy, from a search result row and from the product details menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WhereToBuyTest {

    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.sync(mApp);
    }

    /**
     * getChildAt indexes the views that are laid out, not adapter positions, so a row is found
     * only while it is on screen and the two agree only while the list is unscrolled.
     */
    private static View storeRow(Activity screen, int listId, int row) {
        return ((RecyclerView) screen.findViewById(listId)).getChildAt(row);
    }

    /**
     * An action of 0 expects ACTION_VIEW and any other value expects ACTION_DIAL. The data string
     * comes back, for example "tel:1-800-555-0199" for a dial.
     */
    private static String opened(int action) {
        Intent intent = Screens.nextStarted();
        assertEquals(action == 0 ? Intent.ACTION_VIEW : Intent.ACTION_DIAL, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Sends the IME search action as the keyboard's search key would, then idles so that the
     * results are bound before the caller reads the screen.
     */
    private static void searchZipCode(Activity screen, String zipCode) {
        EditText query = screen.findViewById(R.id.storesNearYouF).findViewById(R.id.queryET);
        query.setText(zipCode);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
    }

    @Test
    public void regionFiveShowsOnlineStoresAndAZipCodeSearchOfStoresWhoseRowsOpenPhoneWebsiteAndMap() {
        Activity search = SearchTest.openTextSearch(mApp);
        SearchTest.type(search, "vsa");
        // Row 1's where-to-buy icon opens its web address directly with ACTION_VIEW, while row 0's
        // opens WhereToBuyActivity.
        SearchTest.row(search, 1).findViewById(R.id.whereToBuyIV).performClick();
        assertEquals("https://www.example.com/shop/qxvsa110-05", opened(0));

        SearchTest.row(search, 0).findViewById(R.id.whereToBuyIV).performClick();
        Activity screen = Screens.follow();
        assertEquals(WhereToBuyActivity.class, screen.getClass());
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith("QXVSA110-03 & VSA11003 | Region: North America"
                + " | Online store | Stores near you | Example Farm Store | https://www.example.com/farm-store"
                + " | Example Ag Direct | https://www.example.com/ag-direct"
                + " | Example Sprayer Parts Online | https://www.example.com/sprayer-parts"));

        // A browser to open the store's address with.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/ag-direct"));
        // Without this entry the shadow package manager resolves no activity for the browse
        // intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(browse, browser);
        // Row 1 of the online list is the second store shown, "Example Ag Direct".
        storeRow(screen, R.id.onlineStoresRV, 1).performClick();
        assertEquals("https://www.example.com/ag-direct", opened(0));

        ((TabLayout) screen.findViewById(R.id.whereToBuyTL)).getTabAt(1).select();
        // Selecting tab 1 flips the container to its second child, the stores-near-you page.
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.containerVF)).getDisplayedChild());
        searchZipCode(screen, "48933");
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith("48933 | Quillmere Ag Parts"
                + " | 45 Sample Road\nUnit 3\nLansing\nMI | Phone: 1-800-555-0199 | https://www.example.com/quillmere-ag"));
        View store = storeRow(screen, R.id.nearYouRV, 0);
        store.findViewById(R.id.storePhoneTV).performClick();
        assertEquals("tel:1-800-555-0199", opened(1));
        store.findViewById(R.id.storeWebsiteTV).performClick();
        assertEquals("https://www.example.com/quillmere-ag", opened(0));
        store.findViewById(R.id.navigateIV).performClick();
        String map = opened(0);
        // The coordinate checks are prefixes, so digits beyond "42.73" and "-84.5" do not matter.
        // The store's name ends the geo URI in parentheses.
        assertTrue(map, map.startsWith("geo:42.73") && map.contains(",-84.5") && map.endsWith("(Quillmere Ag Parts)"));

        // A short non-numeric query such as "r3c" still finds a store.
        searchZipCode(screen, "r3c");
        assertTrue(Screens.shown(screen).contains("Tamsworth Agronomy"));
        searchZipCode(screen, "99999");
        // A code with no stores is checked by the adapter's item count, because an empty list has
        // no rows to read.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.nearYouRV)).getAdapter().getItemCount());
    }

    @Test
    public void anotherRegionListsItsStoresOfTheSavedCountryAndReloadsAfterPreferences() {
        AppPreferenceManager preferences = new AppPreferenceManager(mApp);
        // The region is saved before the search opens, so the screen starts in region 3.
        preferences.setRegion(3);
        Activity search = SearchTest.openTextSearch(mApp);
        SearchTest.type(search, "VSA11003");
        SearchTest.row(search, 0).performClick();
        Activity details = Screens.follow();
        shadowOf(details).clickMenuItem(R.id.action_where_to_buy);
        // The screen is built from the intent the menu started, and the controller is kept so that
        // the test can stop and restart it later.
        ActivityController<WhereToBuyActivity> controller =
                Robolectric.buildActivity(WhereToBuyActivity.class, Screens.nextStarted()).setup();
        Screens.idle();
        WhereToBuyActivity screen = controller.get();

        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith("Region: Australia | Country: Australia"
                + " | Stores near you | Yarrabend Spray Centre | 7 Demo Street\nDubbo\nNSW | Phone: +61 2 5550 0101"
                + " | https://www.example.com/yarrabend-spray | Coolabine Rural Supplies | 22 Test Parade\nWagga Wagga\nNSW"
                + " | Phone: +61 2 5550 0188 | https://www.example.com/coolabine-rural"));
        // In this region the stores are listed by the saved country, and the zip code query row is
        // not shown.
        assertFalse(screen.findViewById(R.id.storesNearYouF).findViewById(R.id.queryLL).isShown());

        screen.findViewById(R.id.currentCountryTV).performClick();
        Intent preferencesIntent = Screens.nextStarted();
        assertEquals(PreferencesActivity.class.getName(), preferencesIntent.getComponent().getClassName());
        // Stopping the screen stands for leaving it for preferences. The region changes to 4 while
        // it is away, the OK result is delivered, and restart and resume make it reload as Europe
        // and Germany.
        controller.pause().stop();
        preferences.setRegion(4);
        shadowOf(screen).receiveResult(preferencesIntent, Activity.RESULT_OK, null);
        controller.restart().resume();
        Screens.idle();
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith("Region: Europe | Country: Germany"
                + " | Stores near you | Feldwerk Agrartechnik | Beispielstrasse 12\nHannover\nNiedersachsen"
                + " | Phone: +49 511 5550 1234 | https://www.example.com/feldwerk"));
    }
}
