/*
 * Robolectric tests of the text search and the recent-searches list on the select-by screen, run
 * after syncing the data. openTextSearch and type wait a second of looper time so the delayed
 * search has run before anything is read. They are static so ProductDetailsTest can reuse them
 * together with row. Recent searches are created by starting SearchResultActivity as an
 * application screen would, then read back from a new select-by screen.
 */
package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * J7a text search and J7b recent searches on SelectByActivity's SearchFragment, on the synced data.
 * The screen is tall enough for every row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {

    /**
     * The application context used to build intents and to run the sync in setUp.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.sync(mApp);
    }

    /** Opens the "select nozzle by" screen and taps the search field. */
    static SelectByActivity openTextSearch(Context context) {
        SelectByActivity screen = Screens.start(SelectByActivity.createIntent(context, false));
        // Focusing the field is what lists every product; the one-second wait lets that list
        // appear.
        screen.findViewById(R.id.queryET).requestFocus();
        Screens.later(1000);
        return screen;
    }

    /** Types into the search field and lets the delayed search run. */
    static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.queryET)).setText(text);
        // One second of looper time lets the search queued by the text change run.
        Screens.later(1000);
    }

    /**
     * A child index serves as a row position only because the tall screen keeps every row laid
     * out.
     */
    static View row(Activity screen, int row) {
        return ((RecyclerView) screen.findViewById(R.id.searchByKeywordResultRV)).getChildAt(row);
    }

    @Test
    public void tappingTheFieldListsAllByRegionRankingTypingFiltersAndAHitOpensItsDetails() {
        SelectByActivity screen = openTextSearch(mApp);
        // With an empty query all nine products are listed in a fixed order, each row joining two
        // codes with " & ".
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith("9 matches"
                + " | QXVSA110-03 & VSA11003 | QXVSA110-05 & VSA11005 | QXALF110-02 & ALF11002"
                + " | QXALF110-03 & ALF11003 | QXALF110-04 & ALF11004 | QXEVB80-01 & EVB8001"
                + " | QXOCB-40 & OCB40 | QXXT-160 & XT160 | QXFCXT-250 & FCXT250 | Disclaimer"));

        // Typing narrows the list to products whose codes contain the text, keeping the same
        // order.
        type(screen, "110-03");
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith(
                "110-03 | 2 matches | QXVSA110-03 & VSA11003 | QXALF110-03 & ALF11003 | Disclaimer"));

        // Row 1 is the second hit, so the details screen shows the ALF product.
        row(screen, 1).performClick();
        Activity details = Screens.follow();
        assertEquals(ProductDetailsActivity.class, details.getClass());
        assertTrue(Screens.shown(details).contains("QXALF110-03 & ALF11003 | Arcline Flat Fan"));
    }

    @Test
    public void aFamilyCodeOrNameMatchesItsProductsAndATextMatchingNothingShowsZero() {
        SelectByActivity screen = openTextSearch(mApp);
        // Only family 6's code holds "fc-xt" and only family names hold "reach".
        type(screen, "Fc-Xt");
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith("1 matches | QXFCXT-250 & FCXT250 | Disclaimer"));

        type(screen, "reach");
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith("2 matches | QXXT-160 & XT160 | QXFCXT-250 & FCXT250 | Disclaimer"));

        // A text that matches nothing shows the query and "0 matches" with no rows.
        type(screen, "qxz");
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith("qxz | 0 matches | Disclaimer"));

        // Clearing the text brings back the full list.
        type(screen, "");
        assertTrue(Screens.shown(screen).contains("9 matches"));
    }

    @Test
    public void leavingTheScreenWithinASecondOfTypingDropsTheSearch() {
        ActivityController<SelectByActivity> screen = Robolectric.buildActivity(SelectByActivity.class,
                SelectByActivity.createIntent(mApp, false)).setup();
        screen.get().findViewById(R.id.queryET).requestFocus();
        Screens.later(1000);
        ((EditText) screen.get().findViewById(R.id.queryET)).setText("110-03");
        // The screen is torn down before its one-second delay passes, and the following wait lets
        // that delay run out.
        screen.pause().stop().destroy();
        Screens.later(1000);
    }

    /**
     * Builds a search field whose label is the number's own text and whose value is that number.
     */
    private static SearchField field(String name, String number) {
        ParameterValue value = new ParameterValue();
        value.setValue(new BigDecimal(number));
        value.setLabel(number);
        return new SearchField(name, value);
    }

    /** Runs a boomless search as its application screen hands it to SearchResultActivity. */
    private void runBoomlessSearch(String swathPerSide) {
        BaseSearchParams params = new BaseSearchParams();
        // Each call starts a result screen, which saves the search to the history read by the next
        // test.
        params.setApplicationTypeId(3);
        params.getSearchField().add(field("swathPerSide", swathPerSide));
        params.getSearchField().add(field("speed", "10"));
        params.getSearchField().add(field("applicationRate", "10"));
        Screens.start(SearchResultActivity.createBroadcastSearchIntent(mApp, params));
    }

    @Test
    public void savedSearchesAreListedNewestFirstATapRunsOneAgainAndTheLastRowClearsThem() {
        // Two searches differing only in swath; the list must show the later one first, with the
        // clear row last.
        runBoomlessSearch("20");
        runBoomlessSearch("30");
        SelectByActivity screen = Screens.start(SelectByActivity.createIntent(mApp, false));
        assertTrue(Screens.shown(screen), Screens.shown(screen).endsWith(
                "Application / Boomless | Swath per side: 30 ft, Speed: 10 mph, Application rate: 10 gal/acre"
                + " | Application / Boomless | Swath per side: 20 ft, Speed: 10 mph, Application rate: 10 gal/acre"
                + " | Clear history"));

        RecyclerView history = screen.findViewById(R.id.recentSearchesRV);
        // Child 1 is the older search, so running it again shows a swath of 20 ft.
        history.getChildAt(1).performClick();
        Activity again = Screens.follow();
        assertEquals(SearchResultActivity.class, again.getClass());
        assertTrue(Screens.shown(again).contains("Swath per side: 20 ft"));

        // Child 2 is the clear row; after it the adapter is empty and a new select-by screen lists
        // no saved search.
        history.getChildAt(2).findViewById(R.id.clearHistoryBTN).performClick();
        Screens.idle();
        assertEquals(0, history.getAdapter().getItemCount());
        assertFalse(Screens.shown(Screens.start(SelectByActivity.createIntent(mApp, false))).contains("Boomless"));
    }
}
