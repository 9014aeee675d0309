package app.garvovex.tarmac.io.garvovex.managers;

import android.content.Context;

import app.garvovex.tarmac.io.garvovex.managers.vo.DecisionTreeItem;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.FilterNavigationView;

import io.tarmac.commons.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Walks a decision tree loaded from a JSON asset. The nodes passed through are kept on a stack,
 * and the labels chosen at each step are kept on a second stack.
 */
public class DecisionTreeManager {

	private static final String TAG = DecisionTreeManager.class.getSimpleName();

    private static final String DECISION_TREE_JSON_EN = "decision-tree.json";

    private static final String DECISION_TREE_JSON_EU = "decision-tree-eu.json";

    private static final String DECISION_TREE_JSON_SP_PT = "decision-tree-sp_pt.json";

    private static DecisionTreeManager sInstance = null;

	// instance vars
	private Context mContext;
    private DecisionTreeItem currentDecisionTreeItem; // current node
	private Deque<DecisionTreeItem> previousNodes = new ArrayDeque<>(); // past (stepSelections up to this point) nodes
	private Deque<String> stepSelections = new ArrayDeque<>(); // stack of stepText selections
	private List<String> result; // final result (if any)

	public DecisionTreeManager(Context context, int languageId, int regionId) {
		this.mContext = context;
        JSONObject jsonObject = loadJSONFromAsset(languageId, regionId);
		currentDecisionTreeItem = new DecisionTreeItem(jsonObject, this.mContext);
	}


	/**
	 * The first call fixes language and region. Later arguments are ignored until clearInstance
	 * resets the singleton.
	 */
	public static DecisionTreeManager getInstance(Context context, int languageId, int regionId) {
		if (sInstance == null) {
			sInstance = new DecisionTreeManager(context, languageId, regionId);
		}
		return sInstance;
	}

	/** returns result of tree advance if a result for stepText was found
	 * @return result labels or null
	 */
	public List<String> getResult(){
		return result;
	}

	public static void clearInstance(){
		sInstance = null;
	}

	/* Pops up to the last node.
	 */
	public void backStep(){
		// A held result left its label on stepSelections with no matching node. Drop the label
		// and the result first, so the node's own label is the one popped below.
		if(getResult() != null){
			stepSelections.pop();
			result = null;
		}
		// No-op at the root, so both stacks stay in step.
		if(previousNodes.size() > 0) {
			currentDecisionTreeItem = previousNodes.pop();
			stepSelections.pop();
		}
	}
	
	/* Returns stack of previous stepText labels (in order) up to this point.
	 * @returns List<String> Labels
	 */
	public List<String> getPreviousNodesLabels(){
		try{
			List<String> stepText = new ArrayList<>();
			// reverse stack of current path steps
			Deque<String> tmp = new ArrayDeque<>(stepSelections);
			Iterator<DecisionTreeItem> nodes = previousNodes.descendingIterator();
			while (nodes.hasNext()){
				stepText.add(nodes.next().getLabel() + "," + tmp.removeLast());
			}
			// add current node
			stepText.add(currentDecisionTreeItem.getLabel() + "," + tmp.removeLast());

			LogUtil.e(TAG, stepText.toString());
			return stepText;
		} catch(Exception e) {
			return null;
		}
	}
	

	/* Advance the decision tree if a matching stepText is found
	 * @param stepText Desired stepText label
	 * @returns true if a new node was advanced, else false
	 * */
	public boolean advanceStep(String stepText){

		try{

            // A held result left its label on stepSelections with no matching node. Drop the label
            // and the result so the new choice replaces them.
            if(currentDecisionTreeItem.getNextStep() == null && getResult()!=null){
                stepSelections.pop();
                result = null;
            }

			// search all nodes of current node for matching stepText label
			List<DecisionTreeItem> nodes = currentDecisionTreeItem.getNodes();

			for(int i=0; i< nodes.size();i++){

				DecisionTreeItem node = nodes.get(i);

				// if a matching node was found
				if (stepText.equals(node.getLabel())){

					// Pushed before knowing whether the node leads on or ends; the "NR*" branch
					// pops it again.
					stepSelections.push(stepText);

					List<String> res = node.getResults();

                    // A node without results is an inner step. A node with results ends the walk
                    // and the current node does not change.
                    if(node.getResults() == null) {
                        DecisionTreeItem nextStep = node.getNextStep();
                        // push current node to history
                        previousNodes.push(currentDecisionTreeItem);
                        // set new current node and
                        currentDecisionTreeItem = nextStep;

                        // return true: a step was advanced
                        return true;

                    } else {
                        // An "NR*" result counts as no result: the label is undone and the result
                        // cleared, so the user can pick another option. Either way false is
                        // returned.
                        if(res.contains("NR*")){ //special case for unavailable calculations, let users continue the decisionTree.

                            stepSelections.pop();
                            result = null;

                        }
                        else result = node.getResults();

                        return false;
                    }
				}
			}

			// no results = no valid advancement of step
			LogUtil.e(TAG, "Not found node for stepText " + stepText);

		} catch(Exception e)
		{
			LogUtil.e(TAG,  e.getStackTrace().toString());
			LogUtil.e(TAG, "failed to advance step");
		}

		LogUtil.e(TAG, "not found step!");

		return false;

	}
	
	/** Gets list of filter button views.
	 * @return List<FilterNavigationView>
	 */
	public List<FilterNavigationView> getButtons(){
		List<FilterNavigationView> buttons = new ArrayList<>();
		// Any exception returns whatever buttons were built so far, possibly none.
		try{

			List<DecisionTreeItem> nodes = currentDecisionTreeItem.getNodes();

			for(int i =0; i<nodes.size();i++){
                DecisionTreeItem node = nodes.get(i);
				FilterNavigationView button = new FilterNavigationView(mContext, null);
				button.setText(node.getLabel());
				buttons.add(button);
			}

		} catch(Exception e) {

		}
		return buttons;
	}

    /**
    * @return label for current view.
    */
    public String getTitle(){
        // Any failure reading the label yields an empty title instead of an exception.
        try{
            return currentDecisionTreeItem.getLabel();
        } catch(Exception e){
            return "";
        }
    }

    /**
     * Reads the whole asset as UTF-8 and returns null on any read or parse failure.
     */
    private JSONObject loadJSONFromAsset(int languageId, int regionId) {
        String json = null;
        try {

            InputStream is = mContext.getAssets().open(resolveJson(languageId,regionId));

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            return new JSONObject(json);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Only regionId picks the file. Region 4 and region 6 have their own trees; every other region
     * uses DECISION_TREE_JSON_EN.
     */
    private String resolveJson(int languageId, int regionId){
        String file;

        switch (regionId){
            case RealmConstants.REGION_ID_EUROPE: file = DECISION_TREE_JSON_EU;break;
            case RealmConstants.REGION_ID_CENTRAL_SOUTH_AMERICA: file = DECISION_TREE_JSON_SP_PT;break;
            default: file = DECISION_TREE_JSON_EN;break;
        }
        return file;
    }
}
