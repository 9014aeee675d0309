/*
 * Lists search results in a RecyclerView, always followed by one disclaimer row that opens a
 * dialog when tapped. Each result row uses one of two holders that share the abstract
 * SearchViewHolder. One is a single-product row with image, names, an optional required-pressure
 * or swath line and per-pressure droplet sizes; the other is a double-nozzle row with two products
 * plus speed and setpoint values. setDoubleNozzle picks which holder is built, and
 * setSearchResultListener gives the single row its listener. Both values are read only when
 * holders are created, so both should be called before setData fills the list.
 */
package app.garvovex.tarmac.io.garvovex.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.FormatUtils;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.PressureForDropletSize;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.SearchResultItem;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;
import app.garvovex.tarmac.io.garvovex.views.DropletSizeView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ROW = 0;
    private static final int VIEW_TYPE_DISCLAIMER = 1;

    /**
     * Holds the caller's list as given; the disclaimer row sits past its end and is not stored in
     * it.
     */
    private List<SearchResultItem> mItems = new ArrayList<>();
    private SearchResultListener mListener;
    /**
     * Both row holders use VIEW_TYPE_ROW, so changing this flag after rows exist does not stop
     * RecyclerView from reusing pooled holders of the other class.
     */
    private boolean mDoubleNozzle = false;

    /**
     * Inflated for both row holders, so the layout must contain the view ids the chosen holder
     * looks up; the double-nozzle holder uses its views without null checks.
     */
    private int mSearchItemLayoutId;

    public SearchResultAdapter() {
        // The no-argument form uses the default single-product row layout.
        this(R.layout.layout_search_result_list_item);
    }

    public void setDoubleNozzle(boolean doubleNozzle) {
        mDoubleNozzle = doubleNozzle;
    }

    public SearchResultAdapter(int searchItemLayout) {
        mSearchItemLayoutId = searchItemLayout;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ROW) {
            if (mDoubleNozzle) {
                return new SearchResultDoubleNozzleViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(mSearchItemLayoutId, parent, false));
            } else {
                return new SearchResultViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(mSearchItemLayoutId, parent, false), mListener);
            }

        } else {
            return new DisclaimerViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_disclaimer_list_item, parent, false));
        }
    }

    public void setSearchResultListener(SearchResultListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 results, positions 0 and 1 are rows and position 2 is the disclaimer; with no
        // results the disclaimer alone sits at position 0.
        if (position == mItems.size()) {
            return VIEW_TYPE_DISCLAIMER;
        } else {
            return VIEW_TYPE_ROW;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DisclaimerViewHolder) {
            // No need to bind
        } else {
            // Both row holder classes extend SearchViewHolder, so this cast works whichever one
            // setDoubleNozzle selected.
            SearchViewHolder viewHolder = (SearchViewHolder) holder;
            viewHolder.bindTo(mItems.get(position));
        }

    }

    public void setData(List<SearchResultItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void setDataFromProductList(List<Product> products) {
        // Each product gets its own new SearchResultItem with only the product set; setData then
        // replaces the list and refreshes the view.
        List<SearchResultItem> items = new ArrayList<>(products.size());
        for (Product p : products) {
            SearchResultItem item = new SearchResultItem();
            item.setProduct(p);
            items.add(item);
        }

        setData(items);
    }

    @Override
    public int getItemCount() {
        // Always add one for disclaimer
        return mItems.size() + 1;
    }

    public static class SearchResultViewHolder extends SearchViewHolder {
        private ImageView mNozzleImageIV;
        private TextView mNozzleNameTV;
        private LinearLayout mDropletSizesLL;
        private TextView mRequiredPressureFieldTV;
        private SearchResultListener mListener;
        /**
         * Updated on every bindTo, so both click handlers report the item this recycled holder
         * currently shows.
         */
        private SearchResultItem mCurrentSearchItem;
        private final ImageView mWhereToBuyIV;

        public SearchResultViewHolder(View itemView, SearchResultListener listener) {
            super(itemView);
            mNozzleImageIV = itemView.findViewById(R.id.nozzleImageIV);
            mNozzleNameTV = itemView.findViewById(R.id.nozzleNameTV);
            mDropletSizesLL = itemView.findViewById(R.id.dropletSizesLL);
            mRequiredPressureFieldTV = itemView.findViewById(R.id.requiredPressureFieldTV);
            mListener = listener;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when no listener was passed in at creation.
                    if (mListener != null) {
                        mListener.itemSelected(mCurrentSearchItem);
                    }
                }
            });

            mWhereToBuyIV = itemView.findViewById(R.id.whereToBuyIV);
            // The where-to-buy icon is optional in the layout; without it only the row click is
            // wired.
            if (mWhereToBuyIV != null) {
                mWhereToBuyIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.whereToBuy(mCurrentSearchItem);
                        }
                    }
                });
            }
        }

        @Override
        public void bindTo(SearchResultItem item) {
            mCurrentSearchItem = item;
            Context context = itemView.getContext();

            Product product = item.getProduct();
            Picasso.with(context).load(product.getImage(context))
                    .fit()
                    .centerInside()
                    .into(mNozzleImageIV);
            mNozzleNameTV.setText(product.getJoinedNames());

            // The line is hidden only when both pressure and swath are null; when both are given,
            // only the swath text is shown.
            if (mRequiredPressureFieldTV != null) {
                mRequiredPressureFieldTV.setVisibility(item.getRequiredPressure() == null
                        && item.getRequiredSwath() == null ? View.GONE : View.VISIBLE);
                if (item.getRequiredSwath() != null) {
                    mRequiredPressureFieldTV.setText(FormatUtils.formatField(context,
                            "requiredSwath", item.getRequiredSwath()));
                } else {
                    mRequiredPressureFieldTV.setText(FormatUtils.formatField(context,
                            "requiredPressure", item.getRequiredPressure()));
                }
            }

            if (mDropletSizesLL != null) {
                // Recycled holders still hold the droplet rows of their previous item, so those
                // rows are cleared before new ones are added; with no droplets the list stays
                // empty and bindTo returns here.
                mDropletSizesLL.removeAllViews();
                if (item.getDroplets() == null) return;

                for (PressureForDropletSize data : item.getDroplets()) {
                    // Inflated against mDropletSizesLL with attachToRoot false, so it gets that
                    // parent's layout params and is attached afterwards by addView.
                    View dropletItem = LayoutInflater.from(itemView.getContext()).
                            inflate(R.layout.layout_pressure_for_dropletsize_item,
                                    mDropletSizesLL, false);
                    TextView pressureTV = dropletItem.findViewById(R.id.pressureTV);
                    pressureTV.setText(FormatUtils.formatParameter(context, RestClientConstants.DROPLET_PRESSURE,
                            data.getPressure()));
                    DropletSizeView dropletDV = dropletItem.findViewById(R.id.dropletSizeDV);
                    dropletDV.setData(data.getDropletSize());

                    mDropletSizesLL.addView(dropletItem);
                }
            }


        }
    }

    /**
     * Lets onBindViewHolder bind either row kind through one bindTo call without knowing which
     * holder class was created.
     */
    private abstract static class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindTo(SearchResultItem item);
    }

    public static class SearchResultDoubleNozzleViewHolder extends SearchViewHolder {

        private ImageView mNozzleFirstIV;
        private ImageView mNozzleSecondIV;
        private TextView mNozzleFirstTV;
        private TextView mNozzleSecondTV;
        private TextView mMinSpeedTV;
        private TextView mMaxSpeedTV;
        private TextView mSetpoint1TV;
        private TextView mSetpoint2TV;

        /**
         * Unlike the single-product row, this holder wires no click handlers, so taps on it reach
         * no listener.
         */
        public SearchResultDoubleNozzleViewHolder(View itemView) {
            super(itemView);
            mNozzleFirstIV = itemView.findViewById(R.id.iv_nozzle_first);
            mNozzleSecondIV = itemView.findViewById(R.id.iv_nozzle_second);
            mNozzleFirstTV = itemView.findViewById(R.id.tv_nozzle_first);
            mNozzleSecondTV = itemView.findViewById(R.id.tv_nozzle_second);
            mMinSpeedTV = itemView.findViewById(R.id.tv_min_speed);
            mMaxSpeedTV = itemView.findViewById(R.id.tv_max_speed);
            mSetpoint1TV = itemView.findViewById(R.id.tv_setpoint1);
            mSetpoint2TV = itemView.findViewById(R.id.tv_setpoint2);
        }

        /**
         * Reads the double nozzle, its two products and its four values without null checks, so
         * every item bound here must carry all of them.
         */
        @Override
        public void bindTo(SearchResultItem item) {
            Context context = itemView.getContext();

            Product nozzleFirst = item.getDoubleNozzle().getFirstNozzle();
            Product nozzleSecond = item.getDoubleNozzle().getSecondNozzle();

            mNozzleFirstTV.setText(nozzleFirst.getJoinedNames());
            mNozzleSecondTV.setText(nozzleSecond.getJoinedNames());

            Picasso.with(context).load(nozzleFirst.getImage(context))
                    .fit()
                    .centerInside()
                    .into(mNozzleFirstIV);

            Picasso.with(context).load(nozzleSecond.getImage(context))
                    .fit()
                    .centerInside()
                    .into(mNozzleSecondIV);

            // toPlainString writes each value out without exponent notation.
            mMinSpeedTV.setText(
                    item.getDoubleNozzle().getMinSpeed().toPlainString()
            );
            mMaxSpeedTV.setText(
                    item.getDoubleNozzle().getMaxSpeed().toPlainString()
            );
            mSetpoint1TV.setText(
                    item.getDoubleNozzle().getSetPoint1().toPlainString()
            );
            mSetpoint2TV.setText(
                    item.getDoubleNozzle().getSetPoint2().toPlainString()
            );

        }
    }

    class DisclaimerViewHolder extends RecyclerView.ViewHolder {

        private final TextView mDisclaimerTV;

        public DisclaimerViewHolder(View itemView) {
            super(itemView);
            mDisclaimerTV = itemView.findViewById(R.id.disclaimerTV);
            // Underlined so the disclaimer text reads as a tappable link.
            mDisclaimerTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            mDisclaimerTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDisclaimer();
                }
            });
        }

        private void openDisclaimer() {
            // A new dialog is built from the row's context on each tap; its single button only
            // dismisses it.
            new AlertDialog.Builder(itemView.getContext())
            .setTitle(R.string.disclaimer_title)
            .setMessage(R.string.search_disclaimer_content)
            .setPositiveButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    public interface SearchResultListener {
        void itemSelected(SearchResultItem item);
        void whereToBuy(SearchResultItem item);
    }
}
