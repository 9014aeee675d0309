/*
 * Shows a list of stores in a RecyclerView, one row per Store, where each row offers phone,
 * website and map actions. The adapter inflates a row layout for each holder and passes the Store
 * at each position to the holder's bindTo, which fills the text views and remembers that Store.
 * The click listeners are set up once in the holder's constructor and read the remembered Store
 * when tapped, so bindTo must run before any tap. setItems swaps the whole list and redraws every
 * row.
 */
package app.garvovex.tarmac.io.garvovex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.FormatUtils;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.GoogleLocation;
import app.garvovex.tarmac.io.garvovex.domain.Store;

import io.tarmac.commons.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder>{
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private List<Store> mItems = new ArrayList<>();
    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        return new StoreViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_store_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        holder.bindTo(mItems.get(position));
    }

    /**
     * Keeps a reference to the caller's list without copying it, and redraws all rows; items must
     * not be null, since getItemCount calls size on it.
     */
    public void setItems(List<Store> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    public List<Store> getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @SuppressWarnings("WeakerAccess")
    static class StoreViewHolder extends RecyclerView.ViewHolder {
        private final TextView mStoreTitleTV;
        private final TextView mStoreAddressTV;
        private final TextView mStorePhoneTV;
        private final TextView mStoreWebsiteTV;
        private final ImageView mNavigateIV;
        /**
         * Set by bindTo and read by the listeners at click time, so after the holder is recycled a
         * tap acts on the row's newest Store.
         */
        private Store mCurrentStore;

        public StoreViewHolder(View view) {
            super(view);
            mStoreTitleTV = view.findViewById(R.id.storeTitleTV);
            mStoreAddressTV = view.findViewById(R.id.storeAddressTV);
            mStorePhoneTV = view.findViewById(R.id.storePhoneTV);
            mStoreWebsiteTV = view.findViewById(R.id.storeWebsiteTV);
            mNavigateIV = view.findViewById(R.id.navigateIV);

            // Listeners are attached once per holder, not on each bind, and look up mCurrentStore
            // only when clicked.
            mNavigateIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openInGoogleMap(mCurrentStore.getGoogleLocation());
                }
            });

            mStoreWebsiteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWebsite();
                }
            });
            mStorePhoneTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhonenumber();

                }
            });

        }

        private void openPhonenumber() {
            AppUtil.openPhone(itemView.getContext(),getPhoneNumberToUse());
        }

        private void openInGoogleMap(GoogleLocation location) {
            AppUtil.openGoogleMap(itemView.getContext(), location, mCurrentStore.getName());
        }

        private void openWebsite() {
            AppUtil.openWebsite(itemView.getContext(),mCurrentStore.getWebsite());
        }

        /**
         * Prefers the toll-free number and falls back to the regular phone only when toll-free is
         * null, so an empty toll-free string is still the one used.
         */
        private String getPhoneNumberToUse() {
            return mCurrentStore.getPhoneTollFree() == null ? mCurrentStore.getPhone() : mCurrentStore.getPhoneTollFree();
        }

        public void bindTo(Store store) {
            Context context = itemView.getContext();
            mCurrentStore = store;
            mStoreTitleTV.setText(store.getName());

            // Shown as "label: number", using the same choice the phone tap dials.
            mStorePhoneTV.setText(String.format("%s: %s",context.getString(R.string.where_to_buy_phone), getPhoneNumberToUse()));
            String address = FormatUtils.joinsMultiLine(store.getAddress1(), store.getAddress2(), store.getCity(), store.getState());
            mStoreAddressTV.setText(address);

            // Website
            mStoreWebsiteTV.setVisibility(store.getWebsite() != null ? View.VISIBLE : View.GONE);
            mStoreWebsiteTV.setText(store.getWebsite());

            //NavigateIV
            mNavigateIV.setVisibility(store.getGoogleLocation() == null ? View.GONE : View.VISIBLE);

        }
    }


}
