/*
 * Shows past searches as a RecyclerView list with a clear-history button row after the last entry.
 * getItemCount and getItemViewType together place that button at position mItems.size() and hide
 * it when there are no entries; onCreateViewHolder then inflates the matching layout. Each history
 * row shows a title chosen from the kind of search and a details line of bold-labelled fields.
 * Taps on rows or on the button go to the listener. Both holders are inner classes that read the
 * adapter's mListener at click time, so setListener takes effect even for rows already on screen.
 */
package app.garvovex.tarmac.io.garvovex.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.FormatUtils;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_CLEAR_BUTTON = 1;

    private List<BaseSearchParams> mItems = new ArrayList<>();
    /**
     * Both holders call this on click without a null check, so it must be set before the user can
     * tap a row.
     */
    private SearchHistroyListener mListener;

    public List<BaseSearchParams> getItems() {
        return mItems;
    }

    public SearchHistroyListener getListener() {
        return mListener;
    }

    public void setListener(SearchHistroyListener listener) {
        mListener = listener;
    }

    public void setItems(List<BaseSearchParams> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                holder = new HistoryItemViewHolder(inflater.inflate(R.layout.search_history_item, parent, false));
                break;
            case VIEW_TYPE_CLEAR_BUTTON:
                holder = new ClearHistoryViewHolder(inflater.inflate(R.layout.search_history_clear_item, parent, false));
                break;
        }
        // Any other view type leaves this null, but getItemViewType only yields the two constants
        // above.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The clear-button row has no data to bind, and its position equals mItems.size(), which
        // would be out of range for mItems.get.
        if (holder instanceof HistoryItemViewHolder) {
            ((HistoryItemViewHolder) holder).bind(mItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // With no entries the clear button is hidden too, so an empty history shows nothing; with
        // 3 entries the count is 4, positions 0 to 2 being entries and 3 the button.
        if (mItems.isEmpty()) {
            return 0;
        } else {
            // Add one for the clear btn
            return mItems.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        if (position == mItems.size()) {
            result = VIEW_TYPE_CLEAR_BUTTON;
        } else {
            result = VIEW_TYPE_ITEM;
        }

        return result;
    }

    class HistoryItemViewHolder extends RecyclerView.ViewHolder {
        private BaseSearchParams mSearchParams;
        private TextView mTitleTV;
        private TextView mDetailsTV;

        public HistoryItemViewHolder(View itemView) {
            super(itemView);
            mTitleTV = itemView.findViewById(R.id.searchTitleTV);
            mDetailsTV = itemView.findViewById(R.id.searchDetailsTV);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.itemSelected(mSearchParams);
                }
            });
        }

        public void bind(BaseSearchParams item) {
            Context context = itemView.getContext();
            mSearchParams = item;
            String titleText = "";
            // The title's kind is picked in a fixed order: a chemical wins over search text, which
            // wins over a chemical family, and a search with none of these is shown as an
            // application search named from its application type id.
            Chemical selectedChemical = item.getChemical();
            if (selectedChemical != null) {
                titleText = String.format("%s / %s",
                        context.getString(R.string.search_history_chemical),
                        selectedChemical.getName());
            } else if (item.getSearchText() != null) {
                titleText = context.getString(R.string.search_history_part_number_nozzle_name);
            } else if (item.getChemicalFamily() != null) {
                titleText = context.getString(R.string.search_history_decision_tree);
            } else {
                titleText = String.format("%s / %s",
                        context.getString(R.string.search_history_application),
                        RestClientConstants.getNameForApplicationId(context,
                                item.getApplicationTypeId()));
            }

            mTitleTV.setText(titleText);

            List<SearchField> fields = item.getSearchField();
            String htmlText = "";
            for (int i = 0; i < fields.size(); i++) {
                SearchField searchField = fields.get(i);
                String fieldFormat = "<b>%s:</b> %s";
                // Every field but the last gets a trailing separator, so two fields give
                // "<b>A:</b> x, <b>B:</b> y" with no comma at the end.
                if (i < fields.size() - 1) {
                    fieldFormat += ", ";
                }

                htmlText += String.format(fieldFormat,
                        searchField.getName(context),
                        FormatUtils.formatParameter(context, searchField.getParameter(),
                                searchField.getValue()));
            }

            // Html.fromHtml turns the b tags into bold spans for the labels.
            mDetailsTV.setText(Html.fromHtml(htmlText));
        }
    }

    class ClearHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Button mClearBTN;

        public ClearHistoryViewHolder(View itemView) {
            super(itemView);
            mClearBTN = itemView.findViewById(R.id.clearHistoryBTN);
            mClearBTN.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.clearHistory();
        }
    }

    public interface SearchHistroyListener {
        void itemSelected(BaseSearchParams item);
        void clearHistory();
    }
}
