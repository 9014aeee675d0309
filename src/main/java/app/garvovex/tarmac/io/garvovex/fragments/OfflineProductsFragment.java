/*
 * Shows the user's saved offline products in a vertical list and opens product selection from an
 * add button. The list is loaded through OfflineProductManager, using the host activity as the
 * Realm executor and the stored units and language ids. It is reloaded on every resume and after
 * each deletion. When the loaded list is empty, the tooltip container is shown as the empty state.
 * Taps and deletions in the adapter are passed on to the host activity, which must implement
 * OfflineProductsAdapter.OfflineProductsListener and RealmRequestExecutor and must be a
 * TransducerActivity.
 */
package app.garvovex.tarmac.io.garvovex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.SelectByActivity;
import app.garvovex.tarmac.io.garvovex.TransducerActivity;
import app.garvovex.tarmac.io.garvovex.adapters.OfflineProductsAdapter;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.OfflineProductManager;
import app.garvovex.tarmac.io.garvovex.services.ResponseListener;
import app.garvovex.tarmac.io.garvovex.views.TooltipHelper;

import io.tarmac.commons.offline.RealmRequestExecutor;

import java.util.List;

public class OfflineProductsFragment extends Fragment {

	private RelativeLayout mTooltipContainerRL;
	private AppPreferenceManager mAppPreferences;
	private Button mOkGotItBTN;
	private Button mAddMoreNozzlesBTN;
	private View mRootView;
	private RecyclerView mOfflineProductsRV;
	private OfflineProductsAdapter mOfflineProductsAdapter;
	private OfflineProductManager mOfflineProductManager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_transducer_offline_products, container, false);
		mOfflineProductsRV = mRootView.findViewById(R.id.offlineProductsRV);
		mOfflineProductsAdapter = new OfflineProductsAdapter();
		mOfflineProductsRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mOfflineProductsRV.setAdapter(mOfflineProductsAdapter);
		mTooltipContainerRL = mRootView.findViewById(R.id.tooltipContainerRL);
		mOkGotItBTN = mRootView.findViewById(R.id.okGotItBTN);
		TooltipHelper.setupTooltip(AppPreferenceManager.Tooltip.ADD_OFFLINE_PRODUCTS, mOkGotItBTN, mTooltipContainerRL);
		mAddMoreNozzlesBTN = mRootView.findViewById(R.id.addMoreNozzlesBTN);
		mAddMoreNozzlesBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SelectByActivity.createIntent(getActivity(), true));
			}
		});
		mAppPreferences = new AppPreferenceManager(getContext());
		mOfflineProductManager = new OfflineProductManager(getContext());

		// The host activity is cast here, so an activity that does not implement the listener
		// fails with ClassCastException as soon as the view is created.
		final OfflineProductsAdapter.OfflineProductsListener activityListener = (OfflineProductsAdapter.OfflineProductsListener) getActivity();
		mOfflineProductsAdapter.setListener(new OfflineProductsAdapter.OfflineProductsListener() {
			@Override
			public void offlineProductSelected(Product product) {
				activityListener.offlineProductSelected(product);
			}

			@Override
			public void deleteOfflineProduct(Product product) {
				// The product is removed from local storage before the activity is told and the
				// list is reloaded, so the reload no longer returns the deleted product.
				mOfflineProductManager.removeProduct(product.getId());
				activityListener.deleteOfflineProduct(product);
				loadOfflineProducts();
			}
		});

		// Posting defers the padding until after onCreateView has returned and the activity is
		// ready to report its pressure height.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// The top padding equals the height reported by the host, so the list starts below
				// the area that height covers; any other host type throws ClassCastException here.
				int actualPressureHeight = ((TransducerActivity) getActivity()).getActualPressureHeight();
				mRootView.setPadding(0, actualPressureHeight, 0, 0);
			}
		});

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up products added in SelectByActivity, which the add
		// button opens on top of this fragment.
		loadOfflineProducts();
	}

	private void loadOfflineProducts() {
		mOfflineProductManager.loadProductList((RealmRequestExecutor) getActivity(), mAppPreferences.getUnitsId(), mAppPreferences.getLanguageId(), new ResponseListener<List<Product>>() {
			@Override
			public void onResponse(List<Product> response) {
				mOfflineProductsAdapter.setData(response);
				// An empty result shows the tooltip container in place of the list, and any
				// non-empty result hides it again.
				if (response.isEmpty()) {
					mTooltipContainerRL.setVisibility(View.VISIBLE);
				} else {
					mTooltipContainerRL.setVisibility(View.GONE);
				}
			}
		});
	}

}
