/*
 * Drives the select-by-application flow end to end under Robolectric. Each test opens the
 * select-by screen, follows a click to one application type, fills its filters through the dialogs
 * they open, taps find and reads the results screen as text. The helpers chain in that order:
 * openSelectByApplication, then openType, then typeRate or pick, then find. rows and texts flatten
 * the result list into one pipe-joined string that the assertions compare. Every test starts from
 * freshly synced backend data, and setUnits must run before the screens it should affect are
 * opened.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.adapters.SearchResultAdapter;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.SearchManager;
import app.garvovex.tarmac.io.garvovex.views.FilterInputDecimalView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J10: select by application (broadcast, banding, boomless, BoomXtender) on the synced data of
 * stubs/backend, from the select-by screen to the nozzle results. The screen is tall enough for
 * every result row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SelectByApplicationTest {

    /**
     * Expected toast text for a type the current units refuse;
     * units2RefuseBandingAndBoomXtenderForAProduct checks it after two different clicks.
     */
    private static final String NOT_FOR_UNITS = "This application type is not available for the selected units.";

    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so each one starts from synced backend data rather than what the
     * previous test left behind.
     */
    @Before
    public void setUp() {
        Backend.sync(mApp);
    }

    private void setUnits(int units) {
        // Stored through the app's preference manager, so only screens opened after this call show
        // the new units; the tests call it before reopening a type screen.
        new AppPreferenceManager(mApp).setUnits(units);
    }

    /** The select by application screen, opened from the select-by screen. */
    private Activity openSelectByApplication() {
        Activity selectBy = Screens.start(SelectByActivity.createIntent(mApp, false));
        Screens.click(selectBy, R.id.selectByApplicationBTN);
        return Screens.follow();
    }

    /**
     * The button id picks the application type, such as R.id.broadcastFN or R.id.boomXtenderFN,
     * and the screen returned is the one that click opened.
     */
    private Activity openType(int button) {
        Activity byApplication = openSelectByApplication();
        Screens.click(byApplication, button);
        return Screens.follow();
    }

    private static View filter(Activity type, int index) {
        // Filters are looked up by position in the container, so an index depends on the order the
        // type screen builds them; for broadcast, 0 is tip spacing and 1 is speed.
        return ((ViewGroup) type.findViewById(R.id.filterInputViewsContainerLL)).getChildAt(index);
    }

    /** Types the application rate into its decimal dialog and taps OK. */
    private static void typeRate(Activity type, String rate) {
        ViewGroup filters = type.findViewById(R.id.filterInputViewsContainerLL);
        // Every decimal filter in the container is opened and given the same rate, so the helper
        // needs no rate position; filters of other kinds are skipped.
        for (int i = 0; i < filters.getChildCount(); i++) {
            if (filters.getChildAt(i) instanceof FilterInputDecimalView) {
                filters.getChildAt(i).performClick();
                // The dialog the click just showed is the latest one, which is why each field is
                // finished before the loop moves on.
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.decimalET)).setText(rate);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Lets the positive button's work finish so the typed value is on screen before
                // the next field or the search.
                Screens.idle();
            }
        }
    }

    /** Opens the filter's picker, taps the item at position and returns the items offered. */
    private static List<String> pick(View filter, int position) {
        filter.performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Labels are read before the item click, so the returned list is exactly what the picker
        // offered whatever the click then does to the dialog.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(items.getAdapter().getItem(i).toString());
        }
        // position indexes the offered labels, so pick(filter(type, 1), 2) on the broadcast speeds
        // 4, 6, 8, 10 selects 8.
        shadowOf(items).performItemClick(position);
        Screens.idle();
        return labels;
    }

    private static Activity find(Activity type) {
        Screens.click(type, R.id.findMyProductBTN);
        return Screens.follow();
    }

    /**
     * Shortcut for the common path: open the type, type one rate and return the results screen,
     * with every other filter left at its default.
     */
    private Activity search(int button, String rate) {
        Activity type = openType(button);
        typeRate(type, rate);
        return find(type);
    }

    /** The texts of the result rows, the disclaimer row left out. */
    private static String rows(Activity results) {
        RecyclerView list = results.findViewById(R.id.searchResultRV);
        StringBuilder sb = new StringBuilder();
        // Stops one short of the child count to leave out the disclaimer row as the last child;
        // with three nozzle rows plus the disclaimer there are four children and i runs 0 to 2.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            texts(list.getChildAt(i), sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        // Depth-first walk that keeps only non-empty TextViews and joins them with " | ", with no
        // separator before the first, so nested texts A then B add "A | B".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static void tapRow(Activity results, int row) {
        ((RecyclerView) results.findViewById(R.id.searchResultRV)).getChildAt(row).performClick();
        Screens.idle();
    }

    @Test
    public void broadcastListsTheNozzlesForTheRateAndSavesTheSearchInUnits1And3() {
        Activity type = openType(R.id.broadcastFN);
        // Units 1 defaults before anything is typed; the rate field is still empty.
        assertTrue(Screens.shown(type).contains("Tip spacing | 20 in | Speed | 6 mph | Application rate | Solution density | 8.34 lb/gal"));
        typeRate(type, "15");
        Activity results = find(type);
        // 0.30 gal/min is consistent with 15 gal/acre × 6 mph × 20 in / 5940 ≈ 0.303.
        assertTrue(Screens.shown(results).contains("Solution density: 8.34 lb/gal | Flow rate: 0.30 gal/min"));
        // The required pressures are consistent with scaling a 40 psi rating by the squared flow
        // ratio: 40 × (0.303 / 0.30)² ≈ 40.81 for the 03 tips and 40 × (0.303 / 0.40)² ≈ 22.96 for
        // the 04 tip.
        assertEquals("QXVSA110-03 & VSA11003 | Required pressure: 40.81 psi | 30 psi | XC | 60 psi | VC"
                + " | QXALF110-03 & ALF11003 | Required pressure: 40.81 psi | 35 psi | M | 60 psi | F"
                + " | QXALF110-04 & ALF11004 | Required pressure: 22.96 psi | 15 psi | C | 35 psi | M", rows(results));
        // A fresh select-by screen lists the search just run with all its inputs, which shows the
        // search was saved.
        assertTrue(Screens.shown(Screens.start(SelectByActivity.createIntent(mApp, false))).contains(
                "Application / Broadcast | Tip spacing: 20 in, Speed: 6 mph, Application rate: 15 gal/acre, Solution density: 8.34 lb/gal"));

        // Units change before the type is reopened, so the new screen shows cm, km/h and kg/L
        // defaults.
        setUnits(3);
        type = openType(R.id.broadcastFN);
        assertTrue(Screens.shown(type).contains("Tip spacing | 50 cm | Speed | 8 km/h | Application rate | Solution density | 1 kg/L"));
        typeRate(type, "150");
        results = find(type);
        // Consistent with 150 L/ha × 8 km/h × 50 cm / 60000 = 1.00.
        assertTrue(Screens.shown(results).contains("Flow rate: 1.00 L/min"));
        assertEquals("QXVSA110-03 & VSA11003 | Required pressure: 2.15 bar | 2 bar | XC | 4 bar | VC"
                + " | QXALF110-03 & ALF11003 | Required pressure: 2.15 bar | 2 bar | M | 4 bar | F"
                + " | QXALF110-04 & ALF11004 | Required pressure: 1.2 bar | 1 bar | C | 2 bar | M", rows(results));
    }

    @Test
    public void clearRestoresTheDefaultsAndAMissingInputStopsTheSearch() {
        Activity type = openType(R.id.broadcastFN);
        // Index 2 of the offered speeds picks 8 mph, which the next assertion sees beside the
        // typed rate.
        assertEquals(List.of("4", "6", "8", "10"), pick(filter(type, 1), 2));
        typeRate(type, "15");
        assertTrue(Screens.shown(type).contains("Speed | 8 mph | Application rate | 15 gal/acre"));

        // Clear restores the 6 mph default and empties the rate, so the following find must stop
        // on the missing rate.
        Screens.click(type, R.id.clearDataBTN);
        assertTrue(Screens.shown(type).contains("Speed | 6 mph | Application rate |  gal/acre"));
        Screens.click(type, R.id.findMyProductBTN);
        assertEquals("Please enter a value for Application rate.", ShadowToast.getTextOfLatestToast());
        // No screen was started because the empty rate stopped the search first.
        assertNull(Screens.nextStarted());
    }

    @Test
    public void theDoubleTabListsNozzlePairsWithTheirSpeedRangeAndSingleGoesBack() {
        Activity type = openType(R.id.broadcastFN);
        TabLayout tabs = type.findViewById(R.id.tabs);
        // Tab 1 switches to the pair listing, whose filters lack solution density and whose
        // results hide the search header.
        tabs.getTabAt(1).select();
        Screens.idle();
        assertFalse(Screens.shown(type).contains("Solution density"));
        typeRate(type, "15");
        Activity results = find(type);
        assertEquals(View.GONE, results.findViewById(R.id.searchHeaderHV).getVisibility());
        // Each row names two nozzles followed by four numbers; the test compares them only as
        // displayed text.
        assertEquals("QXVSA110-03 & VSA11003 | QXVSA110-05 & VSA11005 | 5.15 | 15.84 | 5.94 | 9.90"
                + " | QXALF110-02 & ALF11002 | QXALF110-03 & ALF11003 | 2.43 | 9.90 | 3.96 | 5.94"
                + " | QXALF110-02 & ALF11002 | QXALF110-04 & ALF11004 | 2.43 | 11.88 | 3.96 | 7.92"
                + " | QXALF110-03 & ALF11003 | QXALF110-04 & ALF11004 | 3.64 | 13.86 | 5.94 | 7.92", rows(results));

        // Back on tab 0 the density filter returns, and a new search lists single nozzles again
        // with the same first row as the broadcast test.
        tabs.getTabAt(0).select();
        Screens.idle();
        assertTrue(Screens.shown(type).contains("Solution density | 8.34 lb/gal"));
        assertTrue(rows(find(type)).startsWith("QXVSA110-03 & VSA11003 | Required pressure: 40.81 psi"));

        setUnits(3);
        type = openType(R.id.broadcastFN);
        ((TabLayout) type.findViewById(R.id.tabs)).getTabAt(1).select();
        Screens.idle();
        // The metric pair tab offers spacings 25, 50, 75 and speeds 6 to 12; index 2 picks 75 cm
        // and then 10 km/h, the inputs the comment below traces.
        assertEquals(List.of("25", "50", "75"), pick(filter(type, 0), 2));
        assertEquals(List.of("6", "8", "10", "12"), pick(filter(type, 1), 2));
        typeRate(type, "120");
        // 75 cm, 10 km/h, 120 L/ha: the minimum speed scales the flow by the root of the pressure ratio
        assertEquals("QXVSA110-03 & VSA11003 | QXVSA110-05 & VSA11005 | 6.43 | 21.00 | 7.87 | 13.14"
                + " | QXALF110-02 & ALF11002 | QXALF110-03 & ALF11003 | 3.05 | 13.14 | 5.27 | 7.87"
                + " | QXALF110-02 & ALF11002 | QXALF110-04 & ALF11004 | 3.05 | 15.80 | 5.27 | 10.54"
                + " | QXALF110-03 & ALF11003 | QXALF110-04 & ALF11004 | 4.55 | 18.40 | 7.87 | 10.54", rows(find(type)));
    }

    @Test
    public void bandingAndBoomlessListTheirNozzlesInUnits1And3() {
        Activity results = search(R.id.bandingFN, "15");
        assertTrue(Screens.shown(results).contains("Tips per band: 2  | Band width: 15 in | Speed: 6 mph"));
        // 0.11 gal/min is consistent with 15 × 6 × 15 / 5940 ≈ 0.227 gal/min shared by the 2 tips
        // of one band.
        assertTrue(Screens.shown(results).contains("Flow rate: 0.11 gal/min"));
        assertEquals("QXEVB80-01 & EVB8001 | Required pressure: 51.65 psi | 40 psi | F | 60 psi | VF", rows(results));
        results = search(R.id.boomlessFN, "15");
        // Boomless results hide the droplet-size row.
        assertEquals(View.GONE, results.findViewById(R.id.dropletSizeLL).getVisibility());
        // 3.64 gal/min is consistent with 15 × 6 × 240 / 5940, taking the 20 ft swath as 240 in.
        assertTrue(Screens.shown(results).contains("Swath per side: 20 ft | Speed: 6 mph | Application rate: 15 gal/acre | Solution density: 8.34 lb/gal | Flow rate: 3.64 gal/min"));
        assertEquals("QXOCB-40 & OCB40 | Required pressure: 33.06 psi | 15 psi | XC | 35 psi | VC", rows(results));

        setUnits(3);
        results = search(R.id.bandingFN, "150");
        assertTrue(Screens.shown(results).contains("Band width: 30 cm | Speed: 8 km/h | Application rate: 150 L/ha | Solution density: 1 kg/L | Flow rate: 0.30 L/min"));
        assertEquals("QXEVB80-01 & EVB8001 | Required pressure: 1.78 bar | 1.5 bar | M | 2.5 bar | F", rows(results));
        results = search(R.id.boomlessFN, "150");
        // 12.00 L/min is consistent with 150 × 8 × 600 / 60000, taking the 6 m swath as 600 cm.
        assertTrue(Screens.shown(results).contains("Swath per side: 6 m | Speed: 8 km/h | Application rate: 150 L/ha | Solution density: 1 kg/L | Flow rate: 12.00 L/min"));
        assertEquals("QXOCB-40 & OCB40 | Required pressure: 1.75 bar | 1 bar | XC | 2.5 bar | VC", rows(results));
    }

    @Test
    public void boomXtenderListsTheExtendersThatReachTheReferenceInUnits1And3() {
        Activity type = openType(R.id.boomXtenderFN);
        // BoomXtender takes no rate: picking index 2, the 03 reference, is enough to search.
        assertEquals(List.of("Choose", "02 (0.20 gpm)", "03 (0.30 gpm)", "04 (0.40 gpm)", "05 (0.50 gpm)"), pick(filter(type, 0), 2));
        Activity results = find(type);
        assertTrue(Screens.shown(results).contains("Boom tip reference: 03 (0.30 gpm)  | Tip spacing: 20 in | Flow rate: 0.30 gal/min"));
        assertEquals("QXXT-160 & XT160 | Required swath: 8.89 ft | QXFCXT-250 & FCXT250 | Required swath: 13.89 ft", rows(results));
        // Index 1 picks the 02 reference; then only one extender is listed, with a wider required
        // swath.
        pick(filter(type, 0), 1);
        assertEquals("QXXT-160 & XT160 | Required swath: 13.33 ft", rows(find(type)));

        setUnits(3);
        type = openType(R.id.boomXtenderFN);
        // In units 3 the same references are labelled in lpm, and index 1 again picks 02.
        assertEquals(List.of("Choose", "02 (0.79 lpm)", "03 (1.18 lpm)", "04 (1.58 lpm)", "05 (1.97 lpm)"), pick(filter(type, 0), 1));
        assertEquals("QXXT-160 & XT160 | Required swath: 3.84 m", rows(find(type)));
    }

    @Test
    public void dropletSizesNarrowTheListAndANozzleOpensItsDetailsAndItsBoomXtenders() {
        Activity results = search(R.id.broadcastFN, "15");
        ViewGroup sizes = results.findViewById(R.id.dropletSizeLL);
        StringBuilder enabled = new StringBuilder();
        // Collects the enabled droplet-size buttons in layout order; disabled ones are left out of
        // the expected string.
        for (int i = 0; i < sizes.getChildCount(); i++) {
            if (sizes.getChildAt(i).isEnabled()) {
                enabled.append(((TextView) sizes.getChildAt(i)).getText()).append(' ');
            }
        }
        assertEquals("F M C VC XC ", enabled.toString());

        // Tapping the child at index 3 narrows the list to the two rows asserted next; tapping
        // index 6 afterwards brings the first nozzle back to the top.
        sizes.getChildAt(3).performClick();
        Screens.idle();
        assertEquals("QXALF110-03 & ALF11003 | Required pressure: 40.81 psi | 35 psi | M | 60 psi | F"
                + " | QXALF110-04 & ALF11004 | Required pressure: 22.96 psi | 15 psi | C | 35 psi | M", rows(results));
        sizes.getChildAt(6).performClick();
        Screens.idle();
        assertTrue(rows(results).startsWith("QXVSA110-03 & VSA11003 | Required pressure: 40.81 psi | 30 psi | XC"));

        // History size is taken before details open, so the last assertion can show that the
        // BoomXtender search from details saved nothing.
        int saved = new SearchManager(mApp).getSearchHistory().size();
        tapRow(results, 2);
        Activity details = Screens.follow();
        assertEquals(ProductDetailsActivity.class, details.getClass());
        assertEquals("Flow rate: 0.30 gal/min", ((TextView) details.findViewById(R.id.atFlowRateFieldTV)).getText().toString());
        // From details, the BoomXtender search starts from the nozzle's flow and opens a results
        // screen without droplet sizes.
        Screens.click(details, R.id.findBoomXtender);
        results = Screens.follow();
        assertEquals(View.GONE, results.findViewById(R.id.dropletSizeLL).getVisibility());
        assertEquals("QXXT-160 & XT160 | Required swath: 6.67 ft | QXFCXT-250 & FCXT250 | Required swath: 10.42 ft", rows(results));
        assertEquals(saved, new SearchManager(mApp).getSearchHistory().size());
    }

    @Test
    public void aRowMadeBeforeItsListenerIgnoresTheWhereToBuyIconAsItDoesTheRowTap() {
        Activity byApplication = openSelectByApplication();
        // The row is built straight from a new adapter, so no click listener was ever set on it; a
        // FrameLayout from the opened activity gives it a parent and context.
        RecyclerView.ViewHolder row = new SearchResultAdapter().onCreateViewHolder(new FrameLayout(byApplication), 0);
        row.itemView.performClick();
        row.itemView.findViewById(R.id.whereToBuyIV).performClick();
        // Neither the row tap nor the where-to-buy icon started a screen.
        assertNull(Screens.nextStarted());
    }

    @Test
    public void aRateNoNozzleFitsShowsTheNoResultsView() {
        Activity results = search(R.id.broadcastFN, "100");
        // 2.02 gal/min is consistent with 100 × 6 × 20 / 5940; no nozzle matches it, so the
        // flipper shows child 1, the no-results view.
        assertTrue(Screens.shown(results).contains("Flow rate: 2.02 gal/min"));
        assertEquals(1, ((ViewFlipper) results.findViewById(R.id.resultsVF)).getDisplayedChild());
        assertTrue(Screens.shown(results).endsWith("No matching nozzles found."));
    }

    @Test
    public void units2RefuseBandingAndBoomXtenderForAProduct() {
        // Units 2 refuse banding outright: the click shows the toast and starts nothing.
        setUnits(2);
        Activity byApplication = openSelectByApplication();
        Screens.click(byApplication, R.id.bandingFN);
        assertEquals(NOT_FOR_UNITS, ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());

        Activity results = search(R.id.broadcastFN, "0.5");
        tapRow(results, 0);
        Activity details = Screens.follow();
        // Clears the toast record so the assertion below sees a toast from this click, not the
        // identical one left by the banding click.
        ShadowToast.reset();
        Screens.click(details, R.id.findBoomXtender);
        assertEquals(NOT_FOR_UNITS, ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());
    }
}
