/*
 * Builds a tree of decision steps from JSON. Each item holds a label, a list of child items, an
 * optional single follow-on item and an optional list of result strings. The constructor calls
 * itself for every child and for the next step, so one call on the root object parses the whole
 * tree. A JSONException stops parsing where it occurs and is only logged, so the item keeps
 * whatever fields were filled before it.
 */
package app.garvovex.tarmac.io.garvovex.managers.vo;

import android.content.Context;

import io.tarmac.commons.utils.FileUtils;
import io.tarmac.commons.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionTreeItem {

    private static final String TAG = DecisionTreeItem.class.getSimpleName();

    private static final String LABEL_KEY = "label";
    private static final String NODES_KEY = "nodes";
    private static final String NEXT_STEP_KEY = "nextStep";
    private static final String RESULT_KEY = "result";

    private String label;
    /**
     * Starts as an empty list, so after construction getNodes is non-null unless setNodes replaces
     * it; nextStep and results stay null when their keys are absent.
     */
    private List<DecisionTreeItem> nodes = new ArrayList<>();
    private DecisionTreeItem nextStep;
    private List<String> results;

    public DecisionTreeItem(JSONObject jsonObject, Context context) {
        // A null object yields an item with a null label, no nodes, no next step and null results.
        if (jsonObject != null) {
            try {
                // The stored label is what FileUtils.getStringFromResources returns for the raw
                // JSON value, not the raw value itself; a missing key passes "" from optString.
                this.label = FileUtils.getStringFromResources(jsonObject.optString(LABEL_KEY), context);
                JSONArray jsonNodes = jsonObject.optJSONArray(NODES_KEY);
                if (jsonNodes != null) {
                    for (int i = 0; i < jsonNodes.length(); ++i) {
                        // getJSONObject throws if an element is not an object; the catch below
                        // then skips the remaining siblings, the next step and the results.
                        this.nodes.add(new DecisionTreeItem(jsonNodes.getJSONObject(i), context));
                    }
                }
                JSONObject jsonNextStep = jsonObject.optJSONObject(NEXT_STEP_KEY);
                if (jsonNextStep != null) {
                    this.nextStep = new DecisionTreeItem(jsonNextStep, context);
                }
                JSONArray jsonResults = jsonObject.optJSONArray(RESULT_KEY);
                if (jsonResults != null) {
                    this.results = new ArrayList<>();
                    for (int i = 0; i < jsonResults.length(); ++i) {
                        // If one entry fails here, results keeps only the entries added before it.
                        this.results.add(jsonResults.getString(i));
                    }
                }
            } catch (JSONException e) {
                // No exception is rethrown, so callers cannot tell a partly parsed item from a
                // complete one.
                LogUtil.e(TAG, "Error when parsing decision tree json");
            }
        }
    }

    public String getLabel() {
        return this.label;
    }

    public DecisionTreeItem getNextStep() {
        return this.nextStep;
    }

    public List<DecisionTreeItem> getNodes() {
        return this.nodes;
    }

    public List<String> getResults() {
        return this.results;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNextStep(DecisionTreeItem nextStep) {
        this.nextStep = nextStep;
    }

    public void setNodes(List<DecisionTreeItem> nodes) {
        this.nodes = nodes;
    }

    public void setResults(List<String> results) {
        this.results = results;
    }
}
