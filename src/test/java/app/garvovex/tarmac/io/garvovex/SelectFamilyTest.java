/*
 * Exercises the select-by-chemical and decision-tree flows under Robolectric, from the select-by
 * screen to a family screen and on to broadcast results. selectBy stores a region before the
 * select-by screen opens, because the region decides which companies, chemicals and tree the later
 * screens show. choices, choose and searchChemical drive the pickers, and answer walks the tree's
 * buttons. results then configures the family's tip, types a rate of 15 and returns the results
 * screen as one string, so each test can check which nozzles a chemical or an answer path leads
 * to. Every test begins with a fresh backend sync.
 */
package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DecisionTreeManager;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.views.FilterNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * J11 select by chemical and J12 decision tree: from SearchFragment to FamilyActivity and on to
 * the broadcast results, on the data of stubs/backend after the app's sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFamilyTest {

    /**
     * Application context shared by every preference, manager and intent the tests create.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Syncs before each test so chemicals, families and tree files exist when the screens
        // load.
        Backend.sync(mApp);
    }

    /** Saves the region and opens the dashboard's "select nozzle by" screen. */
    private Activity selectBy(int regionId) {
        // The region is saved before the screen opens, because the tests expect the screens that
        // follow to show content for it.
        new AppPreferenceManager(mApp).setRegion(regionId);
        return Screens.start(SelectByActivity.createIntent(mApp, false));
    }

    private static Activity open(Activity from, int button) {
        Screens.click(from, button);
        return Screens.follow();
    }

    /** Opens a picker field and returns the labels of its single-choice dialog. */
    private static List<String> choices(Activity activity, int field) {
        Screens.click(activity, field);
        // The click leaves the picker as the latest dialog; its adapter's items, turned to
        // strings, are the labels.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        return labels;
    }

    /** Picks a value in a picker field and returns all its labels. */
    private static List<String> choose(Activity activity, int field, String label) {
        List<String> labels = choices(activity, field);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, labels.indexOf(label), 0);
        Screens.idle();
        return labels;
    }

    /** Types a filter into the searchable chemical picker and picks the one row it shows. */
    private static void searchChemical(Activity activity, String query, String label) {
        Screens.click(activity, R.id.chooseChemicalNameFV);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.queryET)).setText(query);
        RecyclerView rows = dialog.findViewById(R.id.itemListRV);
        // The dialog's list is measured and laid out by hand at 1000 by 1000 pixels so that it has
        // child rows to count and click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // The query must narrow the list to exactly one row, and that row's text must equal the
        // expected label before it is clicked.
        assertEquals(1, rows.getChildCount());
        TextView row = rows.getChildAt(0).findViewById(R.id.itemValueRB);
        assertEquals(label, row.getText().toString());
        row.performClick();
        Screens.idle();
    }

    private static Set<String> dropletSizes(Activity family) {
        ViewGroup sizes = family.findViewById(R.id.dropletSizesLL);
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < sizes.getChildCount(); i++) {
            // A set, so neither the order nor repeats of droplet sizes matter to the assertions.
            texts.add(((TextView) sizes.getChildAt(i).findViewById(R.id.dropletSizeDV)).getText().toString());
        }
        return texts;
    }

    /** From FamilyActivity: configure tip, type an application rate of 15 and find the nozzles. */
    private static String results(Activity family) {
        Activity broadcast = open(family, R.id.configureTipBTN);
        assertEquals(BroadcastActivity.class, broadcast.getClass());
        ViewGroup filters = broadcast.findViewById(R.id.filterInputViewsContainerLL);
        // Child 2 is the application rate in the broadcast screen's filter order: tip spacing,
        // speed, rate.
        filters.getChildAt(2).performClick();
        Screens.idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.decimalET)).setText("15");
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Activity results = open(broadcast, R.id.findMyProductBTN);
        // Returns all the text of the results screen; callers search it for nozzle names and
        // pressures.
        return Screens.shown(results);
    }

    @Test
    public void chemicalOfACompanyOfTheRegionShowsItsFamilyAndItsFixedProducts() {
        Activity chemicals = open(selectBy(5), R.id.selectByChemicalBTN);
        // Viewing the family before a chemical is chosen shows the no-family error and opens
        // nothing.
        Screens.click(chemicals, R.id.viewRecommendedFamilyBTN);
        assertEquals(mApp.getString(R.string.error_no_family_selected), ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());

        // Region 5 offers two companies; the second one's chemical leads to a family with its own
        // fixed product list.
        assertEquals(Arrays.asList("Acme Agro USA", "Northfield Crop CANADA"),
                choose(chemicals, R.id.chooseChemicalCompanyFV, "Northfield Crop CANADA"));
        searchChemical(chemicals, "", "Corvalon 4L (USA)");

        Activity family = open(chemicals, R.id.viewRecommendedFamilyBTN);
        assertEquals(FamilyActivity.class, family.getClass());
        String shown = Screens.shown(family);
        assertTrue(shown, shown.contains("Veilstop Air Induction"));
        assertTrue(shown, shown.contains("Only the listed tips and pressures are approved."));
        assertEquals(new HashSet<>(Arrays.asList("M", "C", "VC")), dropletSizes(family));
        ImageView image = family.findViewById(R.id.familyImageIV);
        // Picasso hands its bitmaps over in batches on the app's clock.
        assertTrue(Screens.waitFor(() -> {
            // Each poll moves time on by 250 ms so queued bitmap deliveries can run, for at most
            // 10 seconds in all.
            Screens.later(250);
            return image.getDrawable() != null;
        }, Duration.ofSeconds(10)));

        // Its ChemicalFixedProduct rows, not its family VSA, give the nozzles; the chemical's
        // droplet sizes (M) stay selected.
        String results = results(family);
        assertTrue(results, results.contains("QXALF110-03"));
        assertTrue(results, results.contains("Required pressure: 40.81 psi"));
        assertFalse(results, results.contains("QXVSA110-03"));
    }

    @Test
    public void oneClientLooksUpAChemicalAfterAnother() {
        // One instance serves both lookups, so the second must return its own chemical after the
        // first.
        GarvovexRealmAPI chemicals = GarvovexRealmAPI.getInstance(Chemical.class);
        assertEquals("Brightleaf 250 SC", chemicals.getChemical(1).getName());
        assertEquals("Corvalon 4L", chemicals.getChemical(2).getName());
    }

    @Test
    public void chemicalWithoutFixedProductsSearchesItsFamilyAndTipSizingOffHidesDropletSizes() {
        Activity chemicals = open(selectBy(3), R.id.selectByChemicalBTN);
        assertEquals(Arrays.asList("Wattleridge Agri AU"),
                choose(chemicals, R.id.chooseChemicalCompanyFV, "Wattleridge Agri AU"));
        searchChemical(chemicals, "", "Duneguard 480 (USA)");
        Activity family = open(chemicals, R.id.viewRecommendedFamilyBTN);
        // The droplet sizes shown are this chemical's, XC and UC.
        assertEquals(new HashSet<>(Arrays.asList("XC", "UC")), dropletSizes(family));
        String results = results(family);
        assertTrue(results, results.contains("QXVSA110-03"));
        assertFalse(results, results.contains("QXALF110"));

        // Clearing the fields lists every chemical again.
        Screens.click(chemicals, R.id.clearFieldsBTN);
        searchChemical(chemicals, "meadow", "Meadowstar EC (USA)");
        family = open(chemicals, R.id.viewRecommendedFamilyBTN);
        assertTrue(Screens.shown(family).contains("Arcline Flat Fan"));
        // For this chemical's family the droplet-size title is gone and no sizes are listed, yet
        // the search still finds nozzles.
        assertEquals(View.GONE, family.findViewById(R.id.dropletSizedTitleTV).getVisibility());
        assertTrue(dropletSizes(family).isEmpty());
        results = results(family);
        assertTrue(results, results.contains("QXALF110-03") && results.contains("QXALF110-04"));
        assertFalse(results, results.contains("QXVSA"));
    }

    private static String title(Activity step) {
        return ((TextView) step.findViewById(R.id.title_top)).getText().toString();
    }

    private static void answer(Activity step, String label) {
        ViewGroup buttons = step.findViewById(R.id.buttonContainer);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            FilterNavigationView button = (FilterNavigationView) buttons.getChildAt(i);
            // Matches the button text exactly; the first match is clicked and the method returns.
            if (button.getText().equals(label)) {
                button.performClick();
                Screens.idle();
                return;
            }
        }
        // No button matched, so the failure message includes the step's whole text to show what
        // was offered.
        throw new AssertionError("no answer " + label + " on " + Screens.shown(step));
    }

    @Test
    public void decisionTreeStepsBackAndForthToAFamilyAndItsNozzles() {
        Activity first = open(selectBy(5), R.id.selectByDecisionTreeBTN);
        assertEquals("What are you spraying?", title(first));
        answer(first, "Herbicide");
        Activity second = Screens.follow();
        assertEquals("When do you apply it?", title(second));
        answer(second, "Pre-emergence");
        Activity third = Screens.follow();
        assertEquals("Are you using a PWM system?", title(third));
        assertTrue(Screens.shown(third).contains(mApp.getString(R.string.are_you_using_a_pwm_system_note)));

        // Back finishes the third step and leaves the second one open; answering it again starts a
        // fresh third step.
        third.onBackPressed();
        assertTrue(third.isFinishing());
        answer(second, "Pre-emergence");
        answer(Screens.follow(), "Yes");

        Activity family = Screens.follow();
        assertEquals(FamilyActivity.class, family.getClass());
        String shown = Screens.shown(family);
        // The family screen's text begins with a back label and then each question with its answer
        // in the order answered; the replayed second answer appears once.
        assertTrue(shown, shown.startsWith("Back end | What are you spraying?: Herbicide  | When do you apply it?: Pre-emergence  "
                + "| Are you using a PWM system?: Yes  | Veilstop Air Induction"));
        // The products of VSA and EVB.
        assertEquals(new HashSet<>(Arrays.asList("XC", "VC", "C", "M", "F", "VF")), dropletSizes(family));
        String results = results(family);
        assertTrue(results, results.contains("QXVSA110-03"));
        assertTrue(results, results.contains("Required pressure: 40.81 psi"));
        assertFalse(results, results.contains("QXALF110"));
    }

    @Test
    public void backFromTheStepOfAResultDropsTheResultWithTheStep() {
        Activity first = open(selectBy(5), R.id.selectByDecisionTreeBTN);
        answer(first, "Herbicide");
        Activity second = Screens.follow();
        answer(second, "Post-emergence");
        assertEquals(FamilyActivity.class, Screens.follow().getClass());

        // Back from the family to the step, then back from the step.
        second.onBackPressed();
        // The steps' own instance: the arguments are ignored once it exists.
        assertNull(DecisionTreeManager.getInstance(mApp, 0, 0).getResult());
    }

    @Test
    public void notRecommendedAnswerShowsTheDialogAndLeavesTheStepOpen() {
        Activity first = open(selectBy(5), R.id.selectByDecisionTreeBTN);
        // This answer is not recommended, so a dialog opens instead of a new step.
        answer(first, "Soil fumigant");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.nozzle_not_recommended), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(Screens.nextStarted());
        // Dismissing the dialog leaves the first step usable, so another answer on it goes
        // straight to a family.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        answer(first, "Fungicide");
        Activity family = Screens.follow();
        assertTrue(Screens.shown(family).startsWith("Back end | What are you spraying?: Fungicide  | Arcline Flat Fan"));
    }

    @Test
    public void theSavedRegionPicksTheTreeFile() {
        int[] regions = {4, 6, 3};
        String[] titles = {"Which crop do you spray?", "What do you spray on?", "What are you spraying?"};
        // regions and titles are parallel arrays: each region's first step must show the title at
        // the same index.
        for (int i = 0; i < regions.length; i++) {
            Activity first = open(selectBy(regions[i]), R.id.selectByDecisionTreeBTN);
            assertEquals(titles[i], title(first));
        }
    }
}
