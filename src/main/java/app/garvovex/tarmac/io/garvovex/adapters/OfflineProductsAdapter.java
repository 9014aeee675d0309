/*
 * Shows saved offline products in a RecyclerView list, one row per Product with its image and
 * joined names. The owner passes a list to setData and a listener to setListener. Each row holder
 * keeps the listener it was built with and the product it was last bound to, so a tap on the row
 * or on its optional remove icon reports that product. setListener has to be called before rows
 * are created, because each holder copies the listener once, in its constructor.
 */
package app.garvovex.tarmac.io.garvovex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.Product;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OfflineProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced wholesale by setData, which keeps the caller's list rather than copying it; starts
     * empty so getItemCount returns 0 before any data arrives.
     */
    private List<Product> mItems = new ArrayList<>();
    private OfflineProductsListener mListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultViewHolder(LayoutInflater.from(parent.getContext()).

                inflate(R.layout.layout_offline_product_list_item, parent, false), mListener);
    }

    public void setListener(OfflineProductsListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        viewHolder.bindTo(mItems.get(position));
    }

    public void setData(List<Product> products) {
        mItems = products;
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private ImageView mNozzleImageIV;
        private TextView mNozzleNameTV;
        private OfflineProductsListener mListener;
        /**
         * Set by bindTo on every bind, so a recycled holder reports the product it currently
         * shows, not the one it was created for.
         */
        private Product mCurrentProduct;
        private final ImageView mRemoveIV;

        public SearchResultViewHolder(View itemView, OfflineProductsListener listener) {
            super(itemView);
            mNozzleImageIV = itemView.findViewById(R.id.nozzleImageIV);
            mNozzleNameTV = itemView.findViewById(R.id.nozzleNameTV);
            mListener = listener;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.offlineProductSelected(mCurrentProduct);
                    }
                }
            });

            mRemoveIV = itemView.findViewById(R.id.removeIV);
            // The remove icon is optional in the layout; when the id is absent, findViewById gives
            // null and no delete action is wired.
            if (mRemoveIV != null) {
                mRemoveIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.deleteOfflineProduct(mCurrentProduct);
                    }
                });
            }
        }

        public void bindTo(Product product) {
            mCurrentProduct = product;
            Context context = itemView.getContext();
            // fit waits for the ImageView's measured size and resizes the image to it;
            // centerInside scales it to fit inside those bounds without cropping.
            Picasso.with(context).load(product.getImage(context))
                    .fit()
                    .centerInside()
                    .into(mNozzleImageIV);
            mNozzleNameTV.setText(product.getJoinedNames());
        }
    }

    public interface OfflineProductsListener {
        void offlineProductSelected(Product product);
        void deleteOfflineProduct(Product product);
    }
}
