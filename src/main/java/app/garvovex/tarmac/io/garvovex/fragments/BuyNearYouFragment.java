/*
 * Screen that lists stores from local Realm data in one of two modes. The host activity supplies
 * the Realm executor, and the region id comes from app preferences. setRegionData picks the mode:
 * in the region flagged as global it shows a ZIP query box and waits for input, otherwise it loads
 * stores by country at once. A ZIP entry then runs onTextSearch, which queries by that text and
 * flips the ViewFlipper to the results.
 */
package app.garvovex.tarmac.io.garvovex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.adapters.StoreAdapter;
import app.garvovex.tarmac.io.garvovex.domain.Country;
import app.garvovex.tarmac.io.garvovex.domain.Store;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;

import io.realm.RealmResults;
import io.tarmac.commons.networking.ServerRequestExecutor;
import io.tarmac.commons.offline.RealmRequestExecutor;

import java.util.ArrayList;

public class BuyNearYouFragment extends Fragment {

    /**
     * Child positions inside mContentVF, so they must match the order of the children in
     * fragment_buy_near_you.
     */
    private static final int INPUT_ZIP_CODE_INDEX = 0;
    private static final int RESULT_VIEW_INDEX = 1;

    private RecyclerView mNearYouRV;
    private StoreAdapter mNearYouAdapter;

    private EditText mQueryET;
    private ViewGroup mQueryLL;

    private ViewFlipper mContentVF;

    private ServerRequestExecutor mExecutor;
    private RealmRequestExecutor mRealmExecutor;

    private AppPreferenceManager mAppPreferences;


    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both executor interfaces, otherwise these casts throw
        // ClassCastException on attach.
        mExecutor = (ServerRequestExecutor) getActivity();
        mRealmExecutor = (RealmRequestExecutor) getActivity();
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buy_near_you, container, false);
        mNearYouRV = v.findViewById(R.id.nearYouRV);
        mQueryET = v.findViewById(R.id.queryET);
        mQueryLL = v.findViewById(R.id.queryLL);
        mContentVF = v.findViewById(R.id.contentVF);

        mNearYouAdapter = new StoreAdapter();
        mNearYouRV.setAdapter(mNearYouAdapter);
        mNearYouRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Starts with an empty list, which setRegionData later checks through
        // getItems().isEmpty().
        mNearYouAdapter.setItems(new ArrayList<>());

        // Runs the search for any editor action, such as the keyboard's done or enter key, and
        // returns true so the event counts as handled.
        mQueryET.setOnEditorActionListener((textView, actionId, event) -> {
            onTextSearch(textView.getText().toString());
            return true;
        });

        // Created here rather than in onAttach, so setRegionData and onTextSearch only work once
        // onCreateView has run.
        mAppPreferences = new AppPreferenceManager(getActivity());

        return v;
    }

    /**
     * Set the region that the user selected
     * @param region region type (5 is global)
     * @param country country used to filter the stores when the region is not global
     */
    public void setRegionData(int region, Country country) {
        // Only this one region id counts as global; in it the ZIP box is shown and nothing is
        // loaded until the user searches.
        boolean global = region == RealmConstants.REGION_ID_NORTH_AMERICA;

        mQueryLL.setVisibility(global ? View.VISIBLE : View.GONE);
        // Clears earlier results so a region change never shows stores from the previous
        // selection.
        mNearYouAdapter.setItems(new ArrayList<>());

        if(!global){ // if this is not global load the stores immediately
            mContentVF.setDisplayedChild(RESULT_VIEW_INDEX);

            // The query uses the region id stored in preferences, not the region argument, which
            // only selects the mode.
            int regionId = mAppPreferences.getRegionId();

            // A null country leaves the country filter out, and the ZIP text is always null here.
            mRealmExecutor.executeRealmCall(
                    GarvovexRealmAPI.getInstance(Store.class).getStores(regionId, null, country == null ? null : country.getName()),
                    new RealmRequestExecutor.RealmCallResult<RealmResults<Store>>() {
                        @Override
                        public void success(RealmResults<Store> result, Object... extra) {
                            mNearYouAdapter.setItems(GarvovexRealmAPI.toList(result));
                        }
            });
        }else{
            // Goes back to the ZIP input page only when no stores are listed.
            if(mNearYouAdapter.getItems().isEmpty()){
                mContentVF.setDisplayedChild(INPUT_ZIP_CODE_INDEX);
            }
        }
    }


    /**
     * Action to use ZIP to find stores near you
     * @param text the entered query
     */
    private void onTextSearch(String text) {
        // Hides the soft keyboard first; getActivity and getView must both be non-null, so this
        // only works while attached with a view.
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        int regionId = mAppPreferences.getRegionId();

        // Passes the typed text as the ZIP filter with no country filter.
        mRealmExecutor.executeRealmCall(
                GarvovexRealmAPI.getInstance(Store.class).getStores(regionId, text, null),
                new RealmRequestExecutor.RealmCallResult<RealmResults<Store>>() {
                    @Override
                    public void success(RealmResults<Store> result, Object... extra) {
                        // Switches to the results page only when the call succeeds, so a failed
                        // query leaves the current page in place.
                        mContentVF.setDisplayedChild(RESULT_VIEW_INDEX);
                        mNearYouAdapter.setItems(GarvovexRealmAPI.toList(result));
                    }
                });
    }

}
