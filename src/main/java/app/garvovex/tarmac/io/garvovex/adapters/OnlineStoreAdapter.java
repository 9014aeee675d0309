/*
 * Lists online stores by name and URL in a RecyclerView, and opens a store's URL in an external
 * app when its row is tapped. setItems supplies the list. Each holder remembers the store from its
 * last bindTo, and its click handler builds a view intent from that store's URL.
 */
package app.garvovex.tarmac.io.garvovex.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.OnlineStore;

import java.util.ArrayList;
import java.util.List;

public class OnlineStoreAdapter extends RecyclerView.Adapter<OnlineStoreAdapter.OnlineStoreViewHolder> {

    private List<OnlineStore> mItems = new ArrayList<>();

    @Override
    public OnlineStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new OnlineStoreViewHolder(inflater.inflate(R.layout.layout_online_store_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OnlineStoreViewHolder holder, int position) {
        OnlineStore store = mItems.get(position);
        holder.bindTo(store);
    }

    public void setItems(List<OnlineStore> items) {
        // Keeps the caller's list itself, so later changes to that list show only after another
        // notify call.
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class OnlineStoreViewHolder extends RecyclerView.ViewHolder {

        private final TextView mOnlineStoreTitleTV;
        private final TextView mOnlineStoreWebsiteTV;
        /**
         * Read by the click handler, so a click relies on bindTo having already run for this
         * holder.
         */
        private OnlineStore mCurrentStore;

        public OnlineStoreViewHolder(View itemView) {
            super(itemView);
            mOnlineStoreTitleTV = itemView.findViewById(R.id.onlineStoreTitleTV);
            mOnlineStoreWebsiteTV = itemView.findViewById(R.id.onlineStoreWebsiteTV);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mCurrentStore.getUrl()));

                    Context context = itemView.getContext();

                    // Asks the package manager which activities can handle the intent; a flags
                    // value of 0 requests no extra matching options.
                    List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(
                            intent, 0);

                    boolean isIntentSafe = !activities.isEmpty();

                    // startActivity with no matching activity would throw
                    // ActivityNotFoundException, so when no activity matches the tap does nothing.
                    if (isIntentSafe) {
                        context.startActivity(intent);
                    }
                }
            });
        }

        public void bindTo(OnlineStore store) {
            mCurrentStore = store;
            mOnlineStoreTitleTV.setText(store.getName());
            mOnlineStoreWebsiteTV.setText(store.getUrl());
        }
    }
}
