/*
 * Shows the online stores held in the local Realm database as a vertical list. The host activity
 * is captured in onAttach as both a server executor and a Realm executor. The stores are then
 * queried through the Realm executor each time the view is created. The results are copied into a
 * plain list before they reach the adapter.
 */
package app.garvovex.tarmac.io.garvovex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.adapters.OnlineStoreAdapter;
import app.garvovex.tarmac.io.garvovex.domain.OnlineStore;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;

import io.realm.RealmResults;
import io.tarmac.commons.networking.ServerRequestExecutor;
import io.tarmac.commons.offline.RealmRequestExecutor;

public class OnlineStoresFragment extends Fragment {

	private RecyclerView mOnlineStoresRV;
	private ServerRequestExecutor mExecutor;
	private RealmRequestExecutor mRealmExecutor;
	private OnlineStoreAdapter mOnlineStoreAdapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both casts run on attach, so the host activity must implement ServerRequestExecutor and
		// RealmRequestExecutor, or attaching throws ClassCastException.
		mExecutor = (ServerRequestExecutor) getActivity();
		mRealmExecutor = (RealmRequestExecutor) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_online_stores, container, false);
		mOnlineStoresRV = rootView.findViewById(R.id.onlineStoresRV);
		mOnlineStoreAdapter = new OnlineStoreAdapter();
		mOnlineStoresRV.setAdapter(mOnlineStoreAdapter);
		mOnlineStoresRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		// onAttach always runs before onCreateView, so mRealmExecutor is already set when this
		// load starts.
		loadOnlineStores();
		return rootView;
	}

	private void loadOnlineStores() {
		mRealmExecutor.executeRealmCall(GarvovexRealmAPI.getInstance(OnlineStore.class).getOnlineStores(), new RealmRequestExecutor.RealmCallResult<RealmResults<OnlineStore>>() {
			@Override
			public void success(RealmResults<OnlineStore> results, Object... extras) {
				// The Realm results are converted with GarvovexRealmAPI.toList, and the adapter
				// receives that list rather than the RealmResults themselves.
				mOnlineStoreAdapter.setItems(GarvovexRealmAPI.toList(results));
			}
		});
	}
}
