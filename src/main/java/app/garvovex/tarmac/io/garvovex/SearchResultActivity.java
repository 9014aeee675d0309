/*
 * Shows nozzle search results for the search parameters carried in the launching intent. onCreate
 * unwraps the parameters and saves the search when needed. It then either has the header load
 * droplet sizes before running the Realm query, or runs the query at once with the droplet filter
 * hidden. The query's success callback keeps the full result, builds a single or double nozzle
 * adapter and sorts by region. Single-nozzle results are indexed by droplet size so that header
 * selections can filter a copy of the list. Filtering needs the adapter and the full result; the
 * callback creates both before the first filter, and allowSelection checks the result afterwards.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.adapters.SearchResultAdapter;
import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.PressureForDropletSize;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;
import app.garvovex.tarmac.io.garvovex.domain.SearchResult;
import app.garvovex.tarmac.io.garvovex.domain.SearchResultItem;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.SearchManager;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.SearchResultHeaderView;

import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.parceler.Parcels;

public class SearchResultActivity extends BaseActivityWithToolbar {

    /**
     * Key for the Parcels-wrapped BaseSearchParams; createBroadcastSearchIntent writes it and
     * onCreate reads it, so both must use this same key.
     */
    private static final String EXTRA_SEARCH_PARAMS = "searchParams";

    /**
     * Child indexes of mResultsVF, which must match the child order in the layout: the list first,
     * the no-results view second.
     */
    private static final int VIEW_FLIPPER_LIST_INDEX = 0;
    private static final int VIEW_FLIPPER_NO_RESULTS_INDEX = 1;

    public static final String TAG = SearchResultActivity.class.getSimpleName();

    private ViewFlipper mResultsVF;
    /**
     * Built once in setupHeaderFields from a single-nozzle result's at-flow-rate, and also passed
     * to the product details screen; it stays null until such a result has passed through
     * setupHeaderFields.
     */
    private ParameterValue mAtFlowRateParameterValue;
    /**
     * Unfiltered query result, null until the Realm success callback runs; allowSelection checks
     * it before letting the header change droplet sizes.
     */
    private SearchResult mSearchResultFull;
    /**
     * Items currently handed to the adapter: either the full result's list or a filtered copy.
     */
    private List<SearchResultItem> mSearchResultItems;
    private SearchResultAdapter mSearchResultAdapter;

    private AppPreferenceManager mAppPreferences;
    private RecyclerView mSearchResultRV;
    private SearchResultHeaderView mSearchHeaderHV;
    private BaseSearchParams mSearchParams;
    /**
     * Last selection reported by the header; null or empty means no droplet filtering.
     */
    private List<DropletSize> mSelectedDropletSizes;
    /**
     * Droplet size ids found in at least one result item, used to enable choices in the header.
     */
    private Set<Integer> mAvailableDropletSizes = new HashSet<>();
    /**
     * Maps a droplet size id to the product ids, or double nozzle temp ids, that have that size;
     * rebuilt by calculateAvailableDropletSizes and read by filterServerResult.
     */
    private Map<Integer, Set<Integer>> mDropletSizeToProducts = new HashMap<>();

    /**
     * Set only when the user taps Proceed on the chemical warning; Cancel leaves it false, so the
     * warning appears again on the next attempt.
     */
    private boolean mWarningShown = false;

    public SearchResultActivity() {
        super(R.layout.activity_base);
    }

    /**
     * Wraps any BaseSearchParams with Parcels under EXTRA_SEARCH_PARAMS; onCreate unwraps it.
     */
    public static Intent createBroadcastSearchIntent(Context context, BaseSearchParams params) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra(EXTRA_SEARCH_PARAMS, Parcels.wrap(params));

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchHeaderHV = findViewById(R.id.searchHeaderHV);
        mSearchResultRV = findViewById(R.id.searchResultRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSearchResultRV.setLayoutManager(layoutManager);
        mResultsVF = findViewById(R.id.resultsVF);

        mSearchHeaderHV.setListener(new SearchResultHeaderView.SearchHeaderListener() {
            @Override
            public boolean allowSelection() {
                // When a chemical is chosen, the first selection attempt shows the warning and is
                // refused; after the user proceeds, the normal check below decides.
                Chemical selectedChemical = mSearchParams.getChemical();
                if (selectedChemical != null && !mWarningShown) {
                    showChemicalDropletSizeWarning();
                    return false;
                }

                // Selection is allowed only when nothing is loading and the full result is in
                // place, because filtering reads mSearchResultFull.
                return !isLoading() && mSearchResultFull != null;
            }

            @Override
            public void dropletSizeSelectionChanged(List<DropletSize> selectedDropletSizes) {
                // Stores the new selection and re-filters the already loaded result; nothing is
                // queried from Realm again.
                mSelectedDropletSizes = selectedDropletSizes;
                filterServerResult();
            }
        });

        mAppPreferences = new AppPreferenceManager(this);
        // The launching intent must carry params under EXTRA_SEARCH_PARAMS, since the lines below
        // dereference them without a check.
        mSearchParams = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_SEARCH_PARAMS));

        // These two application types work from product data and skip the droplet filter.
        boolean requiresBoomXtenderProductData = mSearchParams.getApplicationTypeId() == RealmConstants.APPLICATION_TYPE_BOOMXTENDER_FROM_PRODUCT
                || mSearchParams.getApplicationTypeId() == RealmConstants.APPLICATION_TYPE_BOOMXTENDER;

        // Searches already marked saved, and the from-product type, are not passed to saveSearch.
        if (!mSearchParams.isSaved() && mSearchParams.getApplicationTypeId() != RealmConstants.APPLICATION_TYPE_BOOMXTENDER_FROM_PRODUCT) {
            new SearchManager(this).saveSearch(mSearchParams);
        }

        // For the remaining types the header loads droplet sizes first, and the Realm query runs
        // from the Runnable handed to loadDropletSizes.
        if (!requiresBoomXtenderProductData && mSearchParams.getApplicationTypeId() != RealmConstants.APPLICATION_TYPE_BOOMLESS) {
            mSearchHeaderHV.setRequestExecutor(this);
            mSearchHeaderHV.setRealmRequestExecutor(this);
            mSearchHeaderHV.loadDropletSizes(new Runnable() {
                @Override
                public void run() {
                    loadDataFromRealm();
                }
            });
        } else {
            // Boomless and the two product-data types query immediately and hide the droplet
            // filter.
            loadDataFromRealm();
            mSearchHeaderHV.setShowDropletFilter(false);
        }
    }

    /**
     * Double nozzle rows use their own item layout and get no SearchResultListener, so tapping
     * them opens neither product details nor where-to-buy.
     */
    private void setUpAdapter(boolean isDoubleNozzleResults) {
        if (isDoubleNozzleResults) {
            mSearchResultAdapter = new SearchResultAdapter(R.layout.layout_search_result_list_item_double_nozzle);
            mSearchResultAdapter.setDoubleNozzle(true);
        } else {
            mSearchResultAdapter = new SearchResultAdapter();
            mSearchResultAdapter.setSearchResultListener(new SearchResultAdapter.SearchResultListener() {
                @Override
                public void itemSelected(SearchResultItem resultItem) {
                    openProductDetails(resultItem);
                }

                @Override
                public void whereToBuy(SearchResultItem resultItem) {
                    openWhereToBuy(resultItem);
                }
            });
        }

        // Each result that arrives replaces the adapter with a new one.
        mSearchResultRV.setAdapter(mSearchResultAdapter);
    }

    private void showChemicalDropletSizeWarning() {
        // Skips the dialog while the activity is finishing, as it would have no live window to
        // attach to.
        if (isFinishing())
            return;

        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.chemical_droplet_size_warning)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only Proceed records the warning as shown.
                        mWarningShown = true;
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_results_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes the
        // activities above it, instead of stacking a new instance.
        if (id == R.id.action_home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getBaseActivityLayout() {
        return R.layout.activity_search_result;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_search_result;
    }

    private void openProductDetails(SearchResultItem resultItem) {
        // Passes the params and the at-flow-rate value, which may still be null, and routes the
        // intent through TransducerUtils.passFromTransducer together with this activity's intent.
        Intent intent = ProductDetailsActivity.createProductDetailsActivityIntent(this, resultItem, mSearchParams, mAtFlowRateParameterValue);
        startActivity(TransducerUtils.passFromTransducer(getIntent(), intent));
    }

    private void openWhereToBuy(SearchResultItem resultItem) {
        String whereToBuyUrl = resultItem.getProduct().getUrl();

        // A product URL opens in whatever app handles ACTION_VIEW for it; without a URL, the
        // in-app where-to-buy screen opens.
        if (whereToBuyUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whereToBuyUrl));
            startActivity(intent);
        } else {
            startActivity(WhereToBuyActivity.createWhereToBuyIntent(this, resultItem));
        }
    }

    private void loadDataFromRealm() {

        // Shared by every query branch below. Single-nozzle results are indexed, filtered and
        // shown with the flow-rate field. Double nozzle results are shown unfiltered, with the
        // header hidden and the list scrolled to getStartingProduct.
        RealmRequestExecutor.RealmCallResult<SearchResult> callResult = new RealmRequestExecutor.RealmCallResult<SearchResult>() {
            @Override
            public void success(SearchResult searchResult, Object... additionalData) {
                mSearchResultFull = searchResult;

                // The adapter must exist before filterServerResult or setData run, since both call
                // into it.
                setUpAdapter(mSearchResultFull.isDoubleNozzleSearch());

                // Sorts by the stored region id before any items are indexed or shown.
                SearchResult.sortProductsByRegion(mSearchResultFull, mAppPreferences.getRegionId());

                if (!searchResult.isDoubleNozzleSearch()) {
                    // The droplet index has to be built before filterServerResult, which reads
                    // mDropletSizeToProducts.
                    calculateAvailableDropletSizes();

                    filterServerResult();
                    setupHeaderFields();
                } else {
                    mSearchResultAdapter.setData(mSearchResultFull.getSearchResultItems());
                    setupHeaderFieldsDoubleNozzle();
                    mSearchResultRV.scrollToPosition(mSearchResultFull.getStartingProduct());
                }
            }
        };

        // A chemical family takes priority over the application-type switch and returns early, so
        // its header fields are set only in the success callback.
        if (mSearchParams.getChemicalFamily() != null) {
            executeRealmCallSync(GarvovexRealmAPI.getInstance().calculateNozzlesForFamilies(mSearchParams.getChemicalFamily(),
                    mSearchParams.getApplicationTypeId(),
                    mAppPreferences.getUnitsId(),
                    mSearchParams.getValueFor(RealmConstants.TIP_SPACING),
                    mSearchParams.getValueFor(RealmConstants.SPEED),
                    mSearchParams.getValueFor(RealmConstants.APPLICATION_RATE),
                    mSearchParams.getValueFor(RealmConstants.SOLUTION_DENSITY),
                    mSearchParams.isDoubleNozzle()), callResult);

            return;
        }

        // On first load this runs before the query, with mSearchResultFull still null, so only the
        // params' own fields show; the flow-rate field is added once a single-nozzle result
        // arrives.
        setupHeaderFields();

        // Only broadcast passes the chemical id and the double-nozzle flag; an application type id
        // that matches no case starts no query.
        switch (mSearchParams.getApplicationTypeId()) {
            case RealmConstants.APPLICATION_TYPE_BROADCAST:
                executeRealmCallSync(GarvovexRealmAPI.getInstance().calculateNozzlesBroadcast(mSearchParams.getChemicalId(),
                        mSearchParams.getApplicationTypeId(),
                        mAppPreferences.getUnitsId(),
                        mSearchParams.getValueFor(RealmConstants.TIP_SPACING),
                        mSearchParams.getValueFor(RealmConstants.SPEED),
                        mSearchParams.getValueFor(RealmConstants.APPLICATION_RATE),
                        mSearchParams.getValueFor(RealmConstants.SOLUTION_DENSITY), mSearchParams.isDoubleNozzle()), callResult);
                break;
            case RealmConstants.APPLICATION_TYPE_BANDING:
                executeRealmCallSync(GarvovexRealmAPI.getInstance().calculateNozzlesBanding(mSearchParams.getApplicationTypeId(),
                        mAppPreferences.getUnitsId(),
                        mSearchParams.getValueFor(RealmConstants.TIPS_PER_BAND),
                        mSearchParams.getValueFor(RealmConstants.BANDWIDTH),
                        mSearchParams.getValueFor(RealmConstants.SPEED),
                        mSearchParams.getValueFor(RealmConstants.APPLICATION_RATE),
                        mSearchParams.getValueFor(RealmConstants.SOLUTION_DENSITY)), callResult);
                break;
            case RealmConstants.APPLICATION_TYPE_BOOMLESS:
                executeRealmCallSync(GarvovexRealmAPI.getInstance().calculateNozzlesBoomless(mSearchParams.getApplicationTypeId(),
                        mAppPreferences.getUnitsId(),
                        mSearchParams.getValueFor(RealmConstants.SWATH_PER_SIDE),
                        mSearchParams.getValueFor(RealmConstants.SPEED),
                        mSearchParams.getValueFor(RealmConstants.APPLICATION_RATE),
                        mSearchParams.getValueFor(RealmConstants.SOLUTION_DENSITY)), callResult);
                break;
            case RealmConstants.APPLICATION_TYPE_BOOMXTENDER:
                executeRealmCallSync(GarvovexRealmAPI.getInstance().calculateNozzlesBoomXtenderFromApplication(mAppPreferences.getUnitsId(),
                        mSearchParams.getValueFor(RealmConstants.TIP_SPACING),
                        mSearchParams.getValueFor(RealmConstants.BOOM_TIP_REFERENCE)), callResult);
                break;

            case RealmConstants.APPLICATION_TYPE_BOOMXTENDER_FROM_PRODUCT:
                executeRealmCallSync(GarvovexRealmAPI.getInstance().calculateNozzlesBoomXtender(mAppPreferences.getUnitsId(), mSearchParams.getValueFor(RealmConstants.TIP_SPACING), mSearchParams.getProductId()), callResult);
                break;
        }
    }

    private void setupHeaderFieldsDoubleNozzle() {
        mSearchHeaderHV.setVisibility(View.GONE);
    }

    /**
     * Shows the search's fields in the header panel, adding a flow-rate field built from the
     * result when one is loaded.
     */
    private void setupHeaderFields() {
        List<SearchField> filterFieldList = mSearchParams.getSearchField();

        // The null check on mAtFlowRateParameterValue keeps the flow-rate field from being
        // appended a second time when this method runs again.
        if (mSearchResultFull != null && mAtFlowRateParameterValue == null) {
            this.mAtFlowRateParameterValue = new ParameterValue();
            mAtFlowRateParameterValue.setValue(mSearchResultFull.getAtFlowRate());
            mAtFlowRateParameterValue.setLabel("" + mSearchResultFull.getAtFlowRate());

            filterFieldList.add(new SearchField(RealmConstants.FLOW_RATE, mAtFlowRateParameterValue));
        }


        mSearchHeaderHV.getSearchFieldPanelFL().setFilterData(filterFieldList);
    }

    /**
     * Rebuilds mSearchResultItems from the full result and the current droplet selection, then
     * updates the adapter and flips between the list and the empty view.
     */
    private void filterServerResult() {
        mSearchResultItems = mSearchResultFull.getSearchResultItems();

        // With no selection, the full list is shown as it is.
        if (mSelectedDropletSizes != null && !mSelectedDropletSizes.isEmpty()) {
            mSearchResultItems = new ArrayList<>();
            // add all items that have selected droplet size
            for (SearchResultItem item : mSearchResultFull.getSearchResultItems()) {
                for (DropletSize size : mSelectedDropletSizes) {
                    Set<Integer> productsForDropletSize = mDropletSizeToProducts.get(size.getId());
                    // Matches the product id for plain items, or the double nozzle temp id. For
                    // example, if selected size 3 maps to {10, 12}, an item with product id 12 is
                    // kept, and the break stops it being added again for a second selected size.
                    if ((productsForDropletSize != null && item.getProduct() != null && productsForDropletSize.contains(item.getProduct().getId())) ||
                            (productsForDropletSize != null && item.getDoubleNozzle() != null && productsForDropletSize.contains(item.getDoubleNozzle().getTempId()))) {
                        mSearchResultItems.add(item);
                        break;
                    }
                }
            }
        }

        mSearchResultAdapter.setData(mSearchResultItems);

        // An empty list switches to the no-results child, for example when no item has any of the
        // selected sizes.
        mResultsVF.setDisplayedChild(mSearchResultItems.isEmpty() ? VIEW_FLIPPER_NO_RESULTS_INDEX : VIEW_FLIPPER_LIST_INDEX);
    }

    /**
     * Builds the droplet index from the full result and enables those sizes in the header; if a
     * chemical is chosen, it also preselects that chemical's droplet sizes.
     */
    private void calculateAvailableDropletSizes() {
        // Cleared first so that ids from a previous result do not linger.
        mAvailableDropletSizes.clear();
        mDropletSizeToProducts.clear();

        for (SearchResultItem item : mSearchResultFull.getSearchResultItems()) {
            // Items without droplet data add nothing to the index, so they drop out whenever a
            // droplet filter is active.
            if (item.getDroplets() != null)
                for (PressureForDropletSize droplet : item.getDroplets()) {
                    mAvailableDropletSizes.add(droplet.getDropletSize().getId());

                    Set<Integer> productsForDropletSize = mDropletSizeToProducts.get(droplet.getDropletSize().getId());

                    if (productsForDropletSize == null) {
                        productsForDropletSize = new HashSet<>();
                        mDropletSizeToProducts.put(droplet.getDropletSize().getId(), productsForDropletSize);
                    }

                    // Uses the same id choice that filterServerResult matches on: the product id
                    // for plain items, the temp id for double nozzle items.
                    if (item.getDoubleNozzle() == null) {
                        productsForDropletSize.add(item.getProduct().getId());
                    } else {
                        productsForDropletSize.add(item.getDoubleNozzle().getTempId());
                    }
                }
        }

        mSearchHeaderHV.setEnabledDropletSizes(mAvailableDropletSizes);
        if (mSearchParams.getChemicalId() != null) {
            executeRealmCall(GarvovexRealmAPI.getInstance(Chemical.class).getElementById(mSearchParams.getChemicalId()), new RealmRequestExecutor.RealmCallResult<Chemical>() {
                @Override
                public void success(Chemical data, Object... additionalData) {
                    // If the chemical is not found, nothing is preselected.
                    if (data != null) {
                        Set<Integer> dropletSizes = new HashSet<>();
                        for (DropletSize dropletSize : data.getDropletSizes()) {
                            dropletSizes.add(dropletSize.getId());
                        }

                        mSearchHeaderHV.setSelectedDropletSizes(dropletSizes);
                    }
                }
            });
        }
    }
}
