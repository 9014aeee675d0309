/*
 * Offers a single-choice list in an alert dialog, with a search box that narrows the list as the
 * user types. show wires a RecyclerView to ItemsAdapter and a text watcher to filterItems, which
 * rebuilds mFiltered from mItems. Each filtered entry keeps its index in mItems, so a tap reports
 * that original index to the listener and then calls dismiss, which relies on the context, list
 * and dialog set up in show.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;

import java.util.ArrayList;
import java.util.List;

public class DialogWithSearchHelper {

    public interface DialogItemSelectionListener {
        void onItemSelected(int position);
    }

    private final String mTitle;
    private DialogItemSelectionListener mListener;
    private CharSequence[] mItems;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private ItemsAdapter mItemsAdapter;
    private EditText mQueryET;
    private AlertDialog mDialog;
    private String mSearchHint;
    /**
     * Index in mItems of the preset choice, or -1 for none; it decides which radio button is
     * checked and where the list first scrolls, and a tap does not change it.
     */
    private int mSelectedPosition = -1;
    /**
     * Entries of mItems whose text matches the current query, in their original order; adapter
     * positions index this list.
     */
    private List<ItemInfo> mFiltered = new ArrayList<>();

    public DialogWithSearchHelper(final String title, final String searchHint, CharSequence[] items, int defaultSelection, DialogItemSelectionListener listener) {
        mSelectedPosition = defaultSelection;
        mListener = listener;
        mTitle = title;
        mItems = items;
        mSearchHint = searchHint;
    }

    public void show(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_single_selection_with_search, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mTitle).
                setView(view).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mQueryET = view.findViewById(R.id.queryET);
        // The cursor stays hidden until the field is tapped, when the click listener below shows
        // it.
        mQueryET.setCursorVisible(false);
        mQueryET.setHint(mSearchHint);
        mRecyclerView = view.findViewById(R.id.itemListRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mItemsAdapter = new ItemsAdapter();
        mRecyclerView.setAdapter(mItemsAdapter);
        mQueryET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryET.setCursorVisible(true);
            }
        });
        mQueryET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterItems(s.toString());
            }
        });

        // Fills the list with every item before the dialog appears, so while the query is empty an
        // adapter position equals the original index and the preset item, e.g. index 40 of 100,
        // can be scrolled into view directly.
        filterItems("");
        if (mSelectedPosition != -1) {
            layoutManager.scrollToPosition(mSelectedPosition);
        }

        mDialog = builder.create();
        mDialog.show();
    }

    public void dismiss() {
        // Hides the soft keyboard through the list's window token before closing the dialog.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRecyclerView.getWindowToken(), 0);
        mDialog.dismiss();
    }

    private void filterItems(String query) {
        mFiltered.clear();
        for (int i = 0; i < mItems.length; i++) {
            String value = mItems[i].toString();
            // Matching is a case-insensitive substring test: query "ar" keeps "Parma" and "ARGON"
            // but not "Brno"; an empty query keeps every item.
            if (query.isEmpty() || value.toLowerCase().contains(query.toLowerCase())) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.mItemValue = value;
                itemInfo.originalPosition = i;
                mFiltered.add(itemInfo);
            }
        }

        mItemsAdapter.notifyDataSetChanged();
    }

    static class ItemInfo {
        private CharSequence mItemValue;
        private int originalPosition;

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private RadioButton mItemValueRB;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mItemValueRB = itemView.findViewById(R.id.itemValueRB);
            mItemValueRB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition picks the tapped row's filtered entry, and its
                    // originalPosition, not the row index, goes to the listener.
                    mListener.onItemSelected(mFiltered.get(getAdapterPosition()).originalPosition);
                    dismiss();
                }
            });
        }

        public void bindTo(final ItemInfo value) {
            mItemValueRB.setText(value.mItemValue);
            // Comparing original indices keeps the check on the preset item however the list is
            // filtered.
            mItemValueRB.setChecked(value.originalPosition == mSelectedPosition);
        }
    }

    class ItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dialog_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindTo(mFiltered.get(position));
        }

        @Override
        public int getItemCount() {
            return mFiltered.size();
        }
    }
}
