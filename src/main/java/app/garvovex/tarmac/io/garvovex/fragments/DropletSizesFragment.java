/*
 * Lists the distinct droplet sizes recommended for the product currently open in the host
 * TransducerActivity. The list is filled when the view is created and again whenever
 * loadDropletSizes is called from outside. If the host implements the adapter's listener, item
 * events go to it. After layout, the list gets top padding equal to the host's pressure view
 * height.
 */
package app.garvovex.tarmac.io.garvovex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.TransducerActivity;
import app.garvovex.tarmac.io.garvovex.adapters.DropletSizeAdapter;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.PressureForDropletSize;
import app.garvovex.tarmac.io.garvovex.domain.Product;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DropletSizesFragment extends Fragment {

    private View mRootView;
    private RecyclerView mDropletSizeRV;
    private DropletSizeAdapter mDropletSizeAdapter;


    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_transducer_dropletsize_list, container, false);
        mDropletSizeRV = mRootView.findViewById(R.id.dropletSizeRV);
        mDropletSizeRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mDropletSizeAdapter = new DropletSizeAdapter();
        mDropletSizeRV.setAdapter(mDropletSizeAdapter);

        // The listener is optional; without it the adapter is left with no listener.
        if(getActivity() instanceof DropletSizeAdapter.DropletSizeListener) {
            mDropletSizeAdapter.setListener((DropletSizeAdapter.DropletSizeListener) getActivity());
        }

        loadDropletSizes();

        // Posted to run after this view is created. It assumes the host is a TransducerActivity,
        // and does nothing once detached, when getActivity() is null.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                int pressureHeight = ((TransducerActivity) getActivity()).getActualPressureHeight();
                // Pushes the list down by the pressure view's height so it is not drawn beneath
                // it.
                mRootView.setPadding(0, pressureHeight, 0, 0);
            }
        });

        return mRootView;
    }


    /**
     * Throws ClassCastException if the host is not a TransducerActivity.
     */
    private Product getProduct(){
        return getTransducerActivity().getCurrentOfflineProduct();
    }

    private TransducerActivity getTransducerActivity(){
        return (TransducerActivity) getActivity();
    }


    /**
     * Fill the droplet list with the latest info
     */
    public void loadDropletSizes() {
        // With no product the adapter keeps its current items.
        if(getProduct() == null){
            return;
        }

        List<DropletSize> dropletSizes = new ArrayList<>();
        // Dedupes by the size string, keeping the first occurrence in order; for sizes M, M, C the
        // list becomes M, C.
        Set<String> sizesIds = new HashSet<>();

        for(PressureForDropletSize item : getProduct().getRecommendedDropletSizesWithData()){
            if(sizesIds.contains(item.getDropletSize().getSize())){
                continue;
            }

            dropletSizes.add(item.getDropletSize());

            sizesIds.add(item.getDropletSize().getSize());
        }

        // Replaces the adapter's items each time, so repeated calls do not stack entries.
        mDropletSizeAdapter.setItems(dropletSizes);
    }


}
