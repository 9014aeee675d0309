/*
 * Walks the user through a decision tree, one question per screen, and then opens a chemical
 * family that fits the answers. Each screen is a new instance of this activity that takes its
 * title and answer buttons from DecisionTreeManager. A click reports the button's label through
 * advanceStep, and going back calls backStep, so the manager's position follows the activity
 * stack. When advanceStep reports no further step, the collected node labels become search fields,
 * the family is looked up through Realm, and FamilyActivity starts with the search parameters. A
 * null result at either stage shows a not-recommended dialog instead.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DecisionTreeManager;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.views.FilterNavigationView;

import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.ArrayList;
import java.util.List;

public class SelectByDecisionTreeActivity extends BaseActivityWithToolbar {

    private AppPreferenceManager mAppPreferences;
    /**
     * Obtained with the saved language and region ids each time a screen is created.
     */
    private DecisionTreeManager mDecisionTreeManager;

    public SelectByDecisionTreeActivity() {
        super(R.layout.activity_decision_tree);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_select_by_decision_tree;
    }

    @Override
    public void onBackPressed() {
        // The manager steps back before the activity closes, so its position matches the screen
        // that reappears.
        mDecisionTreeManager.backStep();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes through the same back path, so it also calls backStep.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppPreferences = new AppPreferenceManager(this);
        mDecisionTreeManager = DecisionTreeManager.getInstance(this,
                mAppPreferences.getLanguageId(),
                mAppPreferences.getRegionId());

        LinearLayout buttonContainer = findViewById(R.id.buttonContainer);

        // The manager supplies the buttons; this loop only attaches the click handling and adds
        // them to the layout in the given order.
        for (final FilterNavigationView button : mDecisionTreeManager.getButtons()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String nodeLabel = button.getText().toString();
                    // True means another question follows, which opens a new instance of this
                    // screen; false ends the walk with the result lookup.
                    final Boolean hasNext = mDecisionTreeManager.advanceStep(nodeLabel);
                    if (hasNext) {
                        goToSelectByDecisionTree();
                    }
                    else {
                        goToResultDecisionTree();
                    }
                }
            });
            // Any button whose text starts with the _3D string sets the note; if several match,
            // the same text is simply set again.
            if ( button.getText().startsWith(getString(R.string._3D)) ) {
                ((TextView) findViewById(R.id.decisionTreeNote)).
                        setText(R.string.nozzle_suggestion_3d_note);
            }
            buttonContainer.addView(button);
        }
        String title = mDecisionTreeManager.getTitle();
        ((TextView) findViewById(R.id.title_top)).setText(title);
        // The note can also be set from the title; when both checks match, this one is applied
        // last and wins.
        if ( title.equals(getString(R.string.are_you_using_a_pwm_system)) ){
            ((TextView) findViewById(R.id.decisionTreeNote)).
                                setText(R.string.are_you_using_a_pwm_system_note);
        }
    }

    private void goToSelectByDecisionTree() {
        Intent intent =  new Intent(SelectByDecisionTreeActivity.this,
                SelectByDecisionTreeActivity.class);
        // Each step forwards the incoming intent's data through TransducerUtils, so it survives
        // the whole chain of screens.
        intent = TransducerUtils.passFromTransducer(getIntent(),  intent);
        startActivity(intent);
    }

    private void goToResultDecisionTree() {
        final BaseSearchParams searchParams = new BaseSearchParams();
        final List<String> chemicalFamily = mDecisionTreeManager.getResult();
        List<String> decisionTreeNodeLabels = mDecisionTreeManager.getPreviousNodesLabels();

        // A null result means this path has no family; the dialog only dismisses, and the user
        // stays on the current step.
        if (chemicalFamily == null) {
            new AlertDialog.Builder(this).setTitle(R.string.nozzle_select)
                    .setMessage(R.string.nozzle_not_recommended)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        searchParams.setChemicalFamily(chemicalFamily);
        searchParams.setDecisionTreeNodes(decisionTreeNodeLabels);
        List<SearchField> searchFieldList = new ArrayList<>();
        // Each label is read as "field,value". For example, "Height,High" gives a SearchField
        // named "Height" whose selected value label is "High". A label without a comma throws, and
        // any text after a second comma is dropped.
        for(String nodeLabel : decisionTreeNodeLabels) {
            ParameterValue selectedValue = new ParameterValue();
            selectedValue.setLabel(nodeLabel.split(",")[1]);
            searchFieldList.add(new SearchField(nodeLabel.split(",")[0], selectedValue));
        }
        searchParams.setSearchField(searchFieldList);

        // The lookup uses only the family list; the search fields built from the nodes travel
        // inside searchParams to FamilyActivity.
        executeRealmCallSync( GarvovexRealmAPI.getInstance().getFamilyWithDropletSizes(
                                searchParams.getChemicalFamily() ),
                new RealmRequestExecutor.RealmCallResult<ChemicalFamily>() {
                    @Override
                    public void success(ChemicalFamily result, Object... additionalArgs) {
                        // The activity, passed as the last argument to executeRealmCallSync,
                        // arrives here as the first extra argument and serves as the context.
                        Context ctx = (Context)additionalArgs[0];
                        // The same dialog as above, used when the family list yields no stored
                        // family.
                        if (result == null) {
                            new AlertDialog.Builder(ctx).setTitle(R.string.nozzle_select)
                                    .setMessage(R.string.nozzle_not_recommended)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            return;
                        }

                        Intent intent = FamilyActivity.createFamilyIntent(ctx, result, searchParams);
                        intent = TransducerUtils.passFromTransducer(getIntent(), intent);
                        startActivity(intent);
                    }
                }, this);
    }
}
