/*
 * Robolectric tests of the product details screen, reached as a user would through SearchTest's
 * helpers: open the text search, type a query, click the first hit, and follow the intent. setUp
 * syncs the data before each test, and the tall screen qualifier keeps every row laid out so child
 * indexes match positions. One test checks the specs text in the saved units and waits for the
 * image to load. The other toggles the toolbar download item, checking the offline store, the icon
 * and the info dialog.
 */
package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.OfflineProductManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J8a product details and J8b save for offline use, reached from the text search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProductDetailsTest {

    /**
     * The application context passed to the search helpers and the preference and offline
     * managers.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.sync(mApp);
    }

    /**
     * Opens the first row the query lists, so the query must put the wanted product first.
     */
    private Activity openDetails(String query) {
        Activity search = SearchTest.openTextSearch(mApp);
        SearchTest.type(search, query);
        SearchTest.row(search, 0).performClick();
        return Screens.follow();
    }

    @Test
    public void detailsShowTheProductsSpecsInTheSavedUnitsAndItsImage() {
        // Units are set before the screen opens, so specs appear in bar and cm.
        new AppPreferenceManager(mApp).setUnits(AppPreferenceManager.UNITS_ID_LITRES_PER_HA);
        Activity details = openDetails("ALF11003");

        // The shown text is passed as the failure message so a mismatch prints what the screen
        // held; endsWith skips the toolbar and header text before the specs.
        assertTrue(Screens.shown(details), Screens.shown(details).endsWith("QXALF110-03 & ALF11003 | Arcline Flat Fan"
                + " | 1 bar | C | 2 bar | M | 4 bar | F | Pattern: Flat fan | Technology: Standard flat fan"
                + " | Spray angle: 110° | Pressure range: 1 - 4 bar | Body: Acetal | Orifice: Stainless steel"
                + " | Optimal boom height 1: 38 cm | Optimal boom height 2: 50 cm | Configuration: Single outlet"
                + " | Strainer: 50 mesh | Yes | Drift fines | Drift fines at 15 psi: 31.4 | Drift fines at 30 psi: 37.9"
                + " | Drift fines at 40 psi: 40.6 | Drift fines at 60 psi: 46.1"));

        ImageView image = details.findViewById(R.id.productImageIV);
        // Each poll runs 100 ms of looper time as well as idling, because the image only appears
        // after its file has loaded.
        assertTrue(Screens.waitFor(() -> {
            Screens.later(100);
            // Nothing is shown until the image file has loaded.
            return image.getDrawable() instanceof BitmapDrawable;
        }, Duration.ofSeconds(10)));
    }

    /**
     * The download icon's resource id tells the state: white when the product is not saved
     * offline, green when it is.
     */
    private static int downloadIcon(Activity details) {
        MenuItem item = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_download_data);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void theDownloadItemSavesTheProductForOfflineUseAndATapAgainRemovesIt() {
        Activity details = openDetails("VSA11003");
        assertEquals(R.drawable.ic_file_download_white_24dp, downloadIcon(details));

        // The first tap saves the product, checked by its id in OfflineProductManager, turns the
        // icon green and shows a saved-for-offline dialog.
        shadowOf(details).clickMenuItem(R.id.action_download_data);
        Screens.idle();
        assertTrue(new OfflineProductManager(mApp).isOfflineProduct(4));
        assertEquals(R.drawable.ic_file_download_green_500_24dp, downloadIcon(details));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.product_details_info_saved_for_offline_use),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        // A fresh screen from a new search shows the saved state; a second tap removes the
        // product, turns the icon white and leaves no dialog showing.
        Activity reopened = openDetails("VSA11003");
        assertEquals(R.drawable.ic_file_download_green_500_24dp, downloadIcon(reopened));
        shadowOf(reopened).clickMenuItem(R.id.action_download_data);
        Screens.idle();
        assertFalse(new OfflineProductManager(mApp).isOfflineProduct(4));
        assertEquals(R.drawable.ic_file_download_white_24dp, downloadIcon(reopened));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
