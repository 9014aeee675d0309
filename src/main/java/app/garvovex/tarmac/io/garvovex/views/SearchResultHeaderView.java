/*
 * Builds a filter row of droplet sizes once loadDropletSizes gets them from OfflineProductManager,
 * with one DropletSizeView per size. A set of enabled ids decides which views can be used. A set
 * of selected ids marks views as activated. Both setEnabledDropletSizes and loadDropletSizes call
 * setupEnabledDropletSizes, so the enabled set applies whichever of them runs last. Every
 * selection change, from a click or from setSelectedDropletSizes, reaches the SearchHeaderListener
 * as the list of activated sizes.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.managers.OfflineProductManager;
import app.garvovex.tarmac.io.garvovex.services.ResponseListener;

import io.tarmac.commons.networking.ServerRequestExecutor;
import io.tarmac.commons.offline.RealmRequestExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SearchResultHeaderView extends RelativeLayout {

    private static final String TAG = SearchResultHeaderView.class.getSimpleName();
    private final LinearLayout mDropletSizeLL;
    private final SearchFieldsPanel mSearchFieldPanelFL;

    /**
     * The host supplies this. Item views ask allowSelection when clicked, and
     * dropletSizeSelectionChanged receives the activated sizes in row order.
     */
    public interface SearchHeaderListener {
        void dropletSizeSelectionChanged(List<DropletSize> selectedDropletSizes);

        boolean allowSelection();
    }

    private final TextView mDropletFilterTV;
    private ServerRequestExecutor mRequestExecutor;
    private RealmRequestExecutor mRealmRequestExecutor;
    private List<DropletSizeView> mDropletSizeViews = new ArrayList<>();
    /**
     * Stays null until set, and while it is null, views keep whatever enabled state they already
     * have.
     */
    private Set<Integer> mEnabledDropletSizes;
    private List<DropletSize> mFullDropletSizeList = null;
    private final OfflineProductManager mOfflineProductManager;
    private SearchHeaderListener mListener;

    public SearchResultHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_search_header, this, true);
        mDropletSizeLL = findViewById(R.id.dropletSizeLL);
        mDropletFilterTV = findViewById(R.id.dropletFilterTV);
        mSearchFieldPanelFL = findViewById(R.id.searchFieldPanelFL);

        mOfflineProductManager = new OfflineProductManager(getContext());
    }

    public void setRequestExecutor(ServerRequestExecutor requestExecutor) {
        mRequestExecutor = requestExecutor;
    }

    public void setRealmRequestExecutor(RealmRequestExecutor realmRequestExecutor) {
        mRealmRequestExecutor = realmRequestExecutor;
    }

    public void setEnabledDropletSizes(Set<Integer> enabledDropletSizes) {
        mEnabledDropletSizes = enabledDropletSizes;
        setupEnabledDropletSizes();
    }

    /**
     * Only views whose id is in the set and that are already enabled get activated, and views
     * outside the set keep their current state. For example, with ids 1 and 3 enabled, passing
     * {2,3} activates only size 3. The listener is notified even when nothing changed.
     */
    public void setSelectedDropletSizes(Set<Integer> selectedSizeIds) {
        for (DropletSizeView dv : mDropletSizeViews) {
            boolean selected = selectedSizeIds.contains(dv.getData().getId()) && dv.isEnabled();
            if (selected) {
                dv.setActivated(true);
            }
        }
        fireSelectionChanged();
    }

    public void setListener(SearchHeaderListener listener) {
        mListener = listener;
    }

    /**
     * mRealmRequestExecutor is passed as it stands, so set it first. The response builds the views
     * before applying the enabled set, and onFinished runs last, on a fully set-up row.
     */
    public void loadDropletSizes(final Runnable onFinished) {
        mOfflineProductManager.getDropletSizes(mRealmRequestExecutor, new ResponseListener<List<DropletSize>>() {
            @Override
            public void onResponse(List<DropletSize> responseData) {
                mFullDropletSizeList = responseData;
                setDropletSizes();
                setupEnabledDropletSizes();
                onFinished.run();
            }
        });
    }

    /**
     * Enabled means being in the set, so views for any other id are disabled. With sizes 1, 2 and
     * 3 and an enabled set of {1, 3}, size 2 is disabled.
     */
    private void setupEnabledDropletSizes() {
        if (mEnabledDropletSizes == null) return;

        for (DropletSizeView dv : mDropletSizeViews) {
            dv.setEnabled(mEnabledDropletSizes.contains(dv.getData().getId()));
        }
    }

    private void setDropletSizes() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (DropletSize dropletSize : mFullDropletSizeList) {
            // Inflated without attaching so that the item can be configured before addView appends
            // it.
            View itemView = inflater.inflate(R.layout.layout_dropletsize_list_item, mDropletSizeLL, false);
            DropletSizeView dropletSizeView = itemView.findViewById(R.id.dropletSizeDV);
            dropletSizeView.setData(dropletSize);
            dropletSizeView.setDropletSizeViewListener(new DropletSizeView.DropletSizeViewListener() {
                @Override
                public boolean allowSelection() {
                    // mListener is read at click time, so a listener set after loading still
                    // applies.
                    return mListener.allowSelection();
                }

                @Override
                public void clicked(View clickedView) {
                    fireSelectionChanged();
                }
            });

            // The view list and the container children keep the order of mFullDropletSizeList.
            mDropletSizeViews.add(dropletSizeView);
            mDropletSizeLL.addView(itemView);
        }
    }

    public SearchFieldsPanel getSearchFieldPanelFL() {
        return mSearchFieldPanelFL;
    }

    /**
     * Does nothing without a listener. The list may be empty when no view is activated.
     */
    private void fireSelectionChanged() {
        if (mListener == null) return;

        List<DropletSize> selectedDropletSizes = new ArrayList<>();
        for (DropletSizeView dv : mDropletSizeViews) {
            if (dv.isActivated()) {
                selectedDropletSizes.add(dv.getData());
            }
        }
        mListener.dropletSizeSelectionChanged(selectedDropletSizes);
    }

    /**
     * Label and row are hidden together, and GONE also frees their layout space.
     */
    public void setShowDropletFilter(boolean visible) {
        mDropletFilterTV.setVisibility(visible ? VISIBLE : GONE);
        mDropletSizeLL.setVisibility(visible ? VISIBLE : GONE);
    }
}
