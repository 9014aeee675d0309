/*
 * Shows a search screen with a keyword field, buttons that open other ways to pick a product, and
 * a list of recent searches. When the field gains focus, the screen switches into a text search
 * mode. In that mode typing is debounced through mHandler, and each search builds a
 * BaseSearchParams and runs a Product query through the host activity's executeRealmCall and
 * GarvovexRealmAPI. The results are sorted by region and fill a RecyclerView with a match count.
 * Leaving the mode cancels any pending search, clears the field and restores the recent list.
 * mTextSearchMode is the shared state: it gates the text watcher, the button visibility rules and
 * whether a mode change does anything.
 */
package app.garvovex.tarmac.io.garvovex.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.DevicesActivity;
import app.garvovex.tarmac.io.garvovex.ProductDetailsActivity;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.SearchResultActivity;
import app.garvovex.tarmac.io.garvovex.SelectByApplicationActivity;
import app.garvovex.tarmac.io.garvovex.SelectByChemicalActivity;
import app.garvovex.tarmac.io.garvovex.SelectByDecisionTreeActivity;
import app.garvovex.tarmac.io.garvovex.TransducerUtils;
import app.garvovex.tarmac.io.garvovex.WhereToBuyActivity;
import app.garvovex.tarmac.io.garvovex.adapters.SearchHistoryAdapter;
import app.garvovex.tarmac.io.garvovex.adapters.SearchResultAdapter;
import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;
import app.garvovex.tarmac.io.garvovex.domain.SearchResultItem;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DecisionTreeManager;
import app.garvovex.tarmac.io.garvovex.managers.SearchManager;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.ReverseAccelerateDecelerateInterpolator;

import io.realm.RealmResults;
import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends Fragment {
    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Child positions in mSearchResultPanelVF: 0 is the hint panel and 1 is the keyword result
     * list; loadSearch and setTextSearchMode switch to 1.
     */
    public static final int VIEW_INDEX_SEARCH_HINT = 0;
    public static final int VIEW_INDEX_SEARCH_RESULTS = 1;

    private RecyclerView mRecentSearchesRV;
    private LinearLayout mSearchContainerLL;
    /**
     * Both heights are measured from mSearchContainerLL each time text search mode is entered, and
     * createShrinkHeaderPanelAnimator animates between them.
     */
    private int mExpandedSearchHeaderHeight;
    private int mCollapsedSearchHeaderHeight;
    private ImageView mSearchImageIV;
    private EditText mQueryET;
    private LinearLayout mQueryLL;
    private Button mSelectByChemicalBTN;
    private Button mSelectByApplicationBTN;
    private Button mSelectByDecisionTreeBTN;
    private EditText mFocusOwnerET;
    /**
     * True while the keyword field owns the screen; while it is false, text changes trigger no
     * search and the selection buttons may be shown.
     */
    private boolean mTextSearchMode = false;
    private RecyclerView mSearchByKeywordResultRV;
    private RelativeLayout mRecentSearchesContainerRL;
    private ViewFlipper mSearchResultPanelVF;
    private RelativeLayout mSearchHintRL;
    private TextView mMatchCountTV;
    private Handler mHandler;
    /**
     * The debounced search that is still pending, kept so that a newer keystroke or leaving text
     * search mode can remove it from mHandler.
     */
    private Runnable mExecuteQueryTask;
    private ProgressBar mSearchProgressPB;
    private SearchResultAdapter mSearchByKeywordAdapter;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private SearchManager mSearchManager;
    private AppPreferenceManager mAppPreferences;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order of the setup calls below matters: setupRecentHistory creates mSearchManager
        // before loadRecentSearches reads it, and setupSearchByKeyword creates the adapter that
        // setTextSearchMode clears.
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        mRecentSearchesRV = rootView.findViewById(R.id.recentSearchesRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        mRecentSearchesRV.setLayoutManager(layoutManager);

        mSearchContainerLL = rootView.findViewById(R.id.searchContainerLL);
        mSearchImageIV = rootView.findViewById(R.id.searchImageIV);

        mQueryET = rootView.findViewById(R.id.queryET);
        mQueryLL = rootView.findViewById(R.id.queryLL);

        mSelectByChemicalBTN = rootView.findViewById(R.id.selectByChemicalBTN);
        mSelectByApplicationBTN = rootView.findViewById(R.id.selectByApplicationBTN);
        mSelectByDecisionTreeBTN = rootView.findViewById(R.id.selectByDecisionTreeBTN);

        mFocusOwnerET = rootView.findViewById(R.id.focusOwnerET);
        mSearchResultPanelVF = rootView.findViewById(R.id.searchResultPanelVF);
        mAppPreferences = new AppPreferenceManager(getContext());
        mSelectByChemicalBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSelectByChemical();
            }
        });

        mSelectByApplicationBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSelectByApplication();
            }
        });

        mSelectByDecisionTreeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSelectByDecisionTree();
            }
        });

        // Gaining focus enters text search mode and losing it leaves; repeated events with the
        // same value return early in setTextSearchMode.
        mQueryET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setTextSearchMode(hasFocus, null);
            }
        });

        // Any editor action, whatever the action id, searches the current text at once and hides
        // the keyboard; returning true consumes the event.
        mQueryET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                onTextSearch(textView.getText().toString(), true);
                return true;
            }
        });

        // A no-argument Handler binds to the looper of the thread running onCreateView, so the
        // delayed search runs on that thread and may touch views.
        mHandler = new Handler();
        mSearchProgressPB = rootView.findViewById(R.id.searchProgressPB);
        mQueryET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Text set while not in text search mode, such as setText(null) on leaving or the
                // text set by openSavedSearch before entering, starts no search.
                if (mTextSearchMode) {
                    executeQueryTimer(text.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        setupRecentHistory(rootView);
        setupSearchByKeyword(rootView);

        return rootView;
    }

    // Debounces typing: the search runs one second after the last change
    private void executeQueryTimer(final String text) {
        // The spinner is shown at the first keystroke, and the success callback of loadSearch or
        // loadAllProducts hides it. Example: typing "ab" and then "abc" within one second removes
        // the "ab" task, so only "abc" is searched, one second after the last change.
        mSearchProgressPB.setVisibility(View.VISIBLE);
        if (mExecuteQueryTask != null) {
            mHandler.removeCallbacks(mExecuteQueryTask);
        }

        mExecuteQueryTask = new Runnable() {
            @Override
            public void run() {
                // Leaving the screen within the second detaches the fragment, and the search is
                // dropped.
                if (isAdded()) {
                    onTextSearch(text, false);
                }

            }
        };

        mHandler.postDelayed(mExecuteQueryTask, 1000);
    }

    private void setupRecentHistory(View rootView) {
        mRecentSearchesContainerRL = (RelativeLayout) rootView.findViewById
                (R.id.recentSearchesContainerRL);
        mSearchHintRL = rootView.findViewById(R.id.searchHintRL);

        mSearchManager = new SearchManager(getContext());

        mSearchHistoryAdapter = new SearchHistoryAdapter();

        mRecentSearchesRV.setAdapter(mSearchHistoryAdapter);
        // Selecting a history entry reopens it. Clearing empties the stored history and hands the
        // adapter an empty list, so the view updates without reading the history again.
        mSearchHistoryAdapter.setListener(new SearchHistoryAdapter.SearchHistroyListener() {
            @Override
            public void itemSelected(BaseSearchParams searchParams) {
                openSavedSearch(searchParams);
            }

            @Override
            public void clearHistory() {
                mSearchManager.clearSearchHistory();
                mSearchHistoryAdapter.setItems(new ArrayList<BaseSearchParams>());
            }
        });

        loadRecentSearches();
    }

    private void openSavedSearch(final BaseSearchParams searchParams) {
        // A saved entry with search text is replayed in this screen; any other entry is opened as
        // a broadcast search in SearchResultActivity. If the screen is already in text search
        // mode, setTextSearchMode returns early and never runs the callback, but the setText call
        // has already scheduled the search through the debounced text watcher.
        if (searchParams.getSearchText() != null) {
            mQueryET.setText(searchParams.getSearchText());
            setTextSearchMode(true, new Runnable() {
                @Override
                public void run() {
                    loadSearch(searchParams, true);
                }
            });
        } else {
            // The new intent goes through TransducerUtils.passFromTransducer together with the
            // host activity's intent, as the other navigation paths in this class do.
            Intent i = SearchResultActivity.createBroadcastSearchIntent(getActivity(),
                    searchParams);
            startActivity(TransducerUtils.passFromTransducer(getActivity().getIntent(),
                    i));
        }
    }

    private void openDevices() {
        Intent i = new Intent(getActivity(), DevicesActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing DevicesActivity in the task has the
        // activities above it finished and receives the intent through onNewIntent, instead of a
        // new instance being created.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    private void setupSearchByKeyword(View rootView) {
        mSearchByKeywordResultRV = rootView.findViewById(R.id
                .searchByKeywordResultRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        mSearchByKeywordResultRV.setLayoutManager(layoutManager);
        mSearchByKeywordAdapter = new SearchResultAdapter(R.layout
                .layout_search_result_list_item_light);
        mSearchByKeywordResultRV.setAdapter(mSearchByKeywordAdapter);

        // Tapping a result opens its details with null for the last two arguments; the second
        // button goes to openWhereToBuy.
        mSearchByKeywordAdapter.setSearchResultListener(new SearchResultAdapter
                .SearchResultListener() {
            @Override
            public void itemSelected(SearchResultItem item) {

                Intent intent = TransducerUtils.passFromTransducer(getActivity().getIntent(),
                        ProductDetailsActivity.createProductDetailsActivityIntent(
                                        getActivity(),
                                        item,
                                        null,
                                        null
                                )
                );

                startActivity(intent);
            }

            @Override
            public void whereToBuy(SearchResultItem item) {
                openWhereToBuy(item);
            }
        });
        mMatchCountTV = rootView.findViewById(R.id.matchCountTV);
    }

    private void openWhereToBuy(SearchResultItem item) {
        // A product URL is opened through the ACTION_VIEW handler for that URL; without one,
        // WhereToBuyActivity is given the whole item.
        String url = item.getProduct().getUrl();
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Intent i = WhereToBuyActivity.createWhereToBuyIntent(getActivity(),
                    item);

            startActivity(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The history and the region-based button visibility are refreshed on every resume, since
        // both can change while another activity is in front.
        loadRecentSearches();
        updateSelectByChemicalVisibility();
        updateSelectByDecisionTree();
    }

    private void updateSelectByChemicalVisibility() {
        // Shown only for the NORTH_AMERICA and AUSTRALIA region ids, and only outside text search
        // mode. For example, the AUSTRALIA id in text mode gives GONE, and the EUROPE id always
        // gives GONE.
        mSelectByChemicalBTN.setVisibility(mAppPreferences.getRegionId() == RealmConstants.REGION_ID_NORTH_AMERICA ||
                        mAppPreferences.getRegionId() == RealmConstants.REGION_ID_AUSTRALIA ?
                        (mTextSearchMode ? View.GONE : View.VISIBLE) : View.GONE
        );
    }

    private void updateSelectByDecisionTree() {

        // The decision tree button has a wider region set than the chemical button: EUROPE and
        // CENTRAL_SOUTH_AMERICA also show it, still only outside text search mode.
        boolean isVisible=  mAppPreferences.getRegionId() == RealmConstants.REGION_ID_CENTRAL_SOUTH_AMERICA ||
                mAppPreferences.getRegionId() == RealmConstants.REGION_ID_EUROPE ||
                mAppPreferences.getRegionId() == RealmConstants.REGION_ID_NORTH_AMERICA ||
                mAppPreferences.getRegionId() == RealmConstants.REGION_ID_AUSTRALIA ;
        mSelectByDecisionTreeBTN.setVisibility(isVisible  ?
                        (mTextSearchMode ? View.GONE : View.VISIBLE) : View.GONE
        );

    }

    private void goToSelectByApplication() {
        Intent intent = new Intent(getActivity(), SelectByApplicationActivity.class);

        startActivity(TransducerUtils.passFromTransducer(getActivity().getIntent(), intent));
    }

    private void goToSelectByChemical() {
        Intent intent = new Intent(getActivity(), SelectByChemicalActivity.class);
        startActivity(TransducerUtils.passFromTransducer(getActivity().getIntent(), intent));
    }

    private void goToSelectByDecisionTree() {
        // DecisionTreeManager.clearInstance() runs before every launch, ahead of the new activity
        // starting.
        DecisionTreeManager.clearInstance();
        Intent intent = new Intent(getActivity(), SelectByDecisionTreeActivity.class);
        startActivity(TransducerUtils.passFromTransducer(getActivity().getIntent(), intent));
    }

    private void onTextSearch(String searchTerm, boolean hideKeyboard) {
        Log.d(TAG, "Searching with text: " + searchTerm);
        // The emptiness check happens before trimming. So null or "" lists all products, while "
        // " passes the check, is trimmed to "" and goes to loadSearch as an empty search text.
        if (searchTerm != null && !searchTerm.isEmpty()) {
            searchTerm = searchTerm.trim();
            BaseSearchParams searchParams = new BaseSearchParams();
            searchParams.setSearchText(searchTerm);
            ParameterValue value = new ParameterValue();
            value.setLabel(searchTerm);
            searchParams.getSearchField().add(new SearchField(RealmConstants.TEXT_QUERY, value));

            loadSearch(searchParams, hideKeyboard);
        } else {
            loadAllProducts();
        }

    }

    /**
     * The Realm query uses only getSearchText(). The TEXT_QUERY SearchField added in
     * onTextSearch does not affect it.
     */
    private void loadSearch(BaseSearchParams searchParams, boolean hideKeyboard) {
        // This does not show the spinner itself; callers reach here after executeQueryTimer or
        // after loadAllProducts has already made it visible.
        mSearchResultPanelVF.setDisplayedChild(VIEW_INDEX_SEARCH_RESULTS);
        if (hideKeyboard) {
            // getView() supplies the window token, so this is only valid while the fragment's view
            // exists.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        ((BaseActivityWithToolbar) getActivity()).executeRealmCall(
                GarvovexRealmAPI.getInstance(Product.class)
                        .searchProducts(searchParams.getSearchText()),
                new RealmRequestExecutor.RealmCallResult<RealmResults<Product>>() {
            @Override
            public void success(RealmResults<Product> value, Object... tag) {
                // The callback can arrive after the fragment has been detached; returning early
                // avoids touching views and resources that are gone.
                if (!isAdded()) {
                    return;
                }
                // The results are ordered by Product.sortProductsByRegion with the stored region
                // id and the argument 2000, and the sorted list replaces the adapter data.
                List<Product> sortedProducts = Product.sortProductsByRegion(
                        value,
                        mAppPreferences.getRegionId(),
                        2000);

                setProductList(sortedProducts);
                mSearchProgressPB.setVisibility(View.GONE);

            }
        }, false, null);
    }

    private void setProductList(List<Product> products) {
        mSearchByKeywordAdapter.setDataFromProductList(products);
        // The match count is the size of the list after sorting, formatted into the match_count
        // string.
        mMatchCountTV.setText(getString(R.string.match_count, products.size()));
    }

    private void loadRecentSearches() {
        List<BaseSearchParams> recentSearches = mSearchManager.getSearchHistory();
        // The list from getSearchHistory is reversed in place before the adapter shows it, so
        // entries appear in the opposite order to the one SearchManager returns.
        Collections.reverse(recentSearches);

        mSearchHistoryAdapter.setItems(recentSearches);
    }

    public boolean isTextSearchMode() {
        return mTextSearchMode;
    }

    /**
     * Unlike loadSearch, this shows the spinner itself, because it is also called directly when
     * entering text search mode.
     */
    private void loadAllProducts() {
        mSearchProgressPB.setVisibility(View.VISIBLE);
        ((BaseActivityWithToolbar) getActivity()).executeRealmCall(
                GarvovexRealmAPI.getInstance(Product.class)
                        .getProducts(),
                new RealmRequestExecutor.RealmCallResult<RealmResults<Product>>() {
                    @Override
                    public void success(RealmResults<Product> value, Object... tag) {
                        if (!isAdded()) {
                            return;
                        }
                        List<Product> sortedProducts = Product.sortProductsByRegion(
                                value,
                                mAppPreferences.getRegionId(),
                                2000);

                        setProductList(sortedProducts);
                        mSearchProgressPB.setVisibility(View.GONE);

                    }
                }, false, null);
    }


    /**
     * A call with the current mode returns at once, so onFinish runs only when the mode actually
     * changes and its animation reaches its end.
     */
    public void setTextSearchMode(boolean set, final Runnable onFinish) {
        if (set == mTextSearchMode) {
            return;
        }

        // The flag is set before the branches, so the setText(null) below already sees text search
        // mode off and schedules no search through the text watcher.
        mTextSearchMode = set;
        if (set) {
            mSearchResultPanelVF.setDisplayedChild(VIEW_INDEX_SEARCH_RESULTS);
            // Old results are cleared at once, and then the full product list fills the list until
            // the user types.
            mSearchByKeywordAdapter.setData(new ArrayList<SearchResultItem>());

            loadAllProducts();

            // The heights are read while the header is still expanded. For example, a 400 px
            // container, two 96 px buttons and a 8 px quarter line unit give 400 - 96 - 96 - 16 =
            // 192 px collapsed.
            mExpandedSearchHeaderHeight = mSearchContainerLL.getHeight();
            mCollapsedSearchHeaderHeight = mSearchContainerLL.getHeight() -
                   mSelectByChemicalBTN.getHeight() - mSelectByApplicationBTN.getHeight() -
                    ((int) getResources().getDimension(R.dimen.line_height_unit_quarter)) * 2;
            mRecentSearchesContainerRL.setVisibility(View.GONE);

            mQueryET.setHint(null);
        } else {
            // A search still waiting in the debounce delay is removed, so it cannot switch the
            // panel back to results after leaving.
            if (mExecuteQueryTask != null) {
                mHandler.removeCallbacks(mExecuteQueryTask);
            }

            mRecentSearchesContainerRL.setVisibility(View.VISIBLE);

            mQueryET.setHint(getString(R.string.search_field_hint));
            mQueryET.setText(null);
            // Moving focus to the helper field takes focus off mQueryET. The focus-lost callback
            // then calls setTextSearchMode(false), which returns early because the mode is already
            // off.
            mFocusOwnerET.requestFocus();

            loadRecentSearches();

        }

        // Both directions build the same animators with the same start and end values; on leaving,
        // only the ReverseAccelerateDecelerateInterpolator set on the whole set and the reverse
        // flag on the header animator differ.
        ValueAnimator editTextAnimator = createEditTextAnimator();
        ValueAnimator searchImageAnimator = createImageColorAnimator();
        ValueAnimator shrinkHeaderAnimator = createShrinkHeaderPanelAnimator(!set);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setInterpolator(set ? new AccelerateDecelerateInterpolator() : new ReverseAccelerateDecelerateInterpolator());
        animatorSet
                .play(editTextAnimator)
                .with(searchImageAnimator)
                .with(shrinkHeaderAnimator);

        // play().with().with() runs all three animators together for the duration taken from
        // search_text_transition_duration.
        animatorSet.setDuration(getResources().getInteger(R.integer.search_text_transition_duration));
        animatorSet.start();

        // onFinish runs from onAnimationEnd and not from onAnimationCancel, so a cancelled
        // transition never runs it.
        if (onFinish != null) {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    onFinish.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Fades mSearchHintRL from alpha 0 to 1 on every update. When not reversing, it makes the
     * panel visible at alpha 0 at the start; when reversing, it hides it at the end.
     */
    private ValueAnimator createShowHintPanelAnimator(final boolean reverse) {

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (!reverse) {
                    mSearchHintRL.setVisibility(View.VISIBLE);
                    mSearchHintRL.setAlpha(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (reverse) {
                    mSearchHintRL.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                float value = (float) anim.getAnimatedValue();
                mSearchHintRL.setAlpha(value);
            }
        });

        return anim;
    }

    private ValueAnimator createShrinkHeaderPanelAnimator(final boolean reverse) {

        // The animated value is the header height in pixels, from mExpandedSearchHeaderHeight to
        // mCollapsedSearchHeaderHeight as measured when text mode was last entered.
        ValueAnimator anim = ValueAnimator.ofInt(mExpandedSearchHeaderHeight, mCollapsedSearchHeaderHeight);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // When shrinking, the buttons and recent list are hidden as soon as the animation
                // starts, and the update listener then sets explicit heights frame by frame.
                if (!reverse) {
                    mSearchContainerLL.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mSelectByApplicationBTN.setVisibility(View.GONE );
                    mSelectByChemicalBTN.setVisibility(View.GONE);
                    mSelectByDecisionTreeBTN.setVisibility(View.GONE);
                    mRecentSearchesContainerRL.setVisibility(View.GONE);
                    mSearchContainerLL.requestLayout();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (reverse) {
                    // When expanding, visibility is restored only at the end. The two update
                    // methods read mTextSearchMode, which is already false, so the region rules
                    // decide which buttons return.
                    mSelectByApplicationBTN.setVisibility(View.VISIBLE);
                    updateSelectByDecisionTree();
                    updateSelectByChemicalVisibility();
                    mRecentSearchesContainerRL.setVisibility(View.VISIBLE);
                }

                // In both directions the fixed animated height is replaced by WRAP_CONTENT at the
                // end, so the header sizes to its remaining content afterwards.
                mSearchContainerLL.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mSearchContainerLL.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                int value = (Integer) anim.getAnimatedValue();

                mSearchContainerLL.getLayoutParams().height = value;
                // Layout is requested on the parent so that siblings below the header move as it
                // changes height.
                mSearchContainerLL.getParent().requestLayout();
            }
        });

        return anim;
    }

    private ValueAnimator createImageColorAnimator() {
        // Tints the search icon from white to black through ArgbEvaluator; SRC_IN keeps the icon's
        // shape and replaces only its colour.
        int colorFrom = getResources().getColor(R.color.white);
        int colorTo = getResources().getColor(R.color.black);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom,
                colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mSearchImageIV.setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff
                        .Mode.SRC_IN);
            }

        });
        return colorAnimation;
    }

    private ValueAnimator createEditTextAnimator() {
        // Moves the query row's background colour from colorPrimaryLight to white, one
        // interpolated ARGB value per frame.
        int colorFrom = getResources().getColor(R.color.colorPrimaryLight);
        int colorTo = getResources().getColor(R.color.white);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom,
                colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mQueryLL.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        return colorAnimation;
    }

}
