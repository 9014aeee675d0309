/*
 * Shows the nozzles of one segment in a list and opens or closes them through the spray device's
 * CanNodeMgt, either one at a time from a row or all at once from the segment toggle. Each command
 * marks its nozzle as executing; the response callback sets the new status, clears the flag,
 * refreshes the row and recomputes the segment toggle and status text. setSprayDevice must be
 * called before any toggle, since commands go through the manager it stores, and updateData needs
 * the views created. Responses that arrive after the fragment is detached are dropped by
 * BaseResponseListener.
 */
package app.garvovex.tarmac.io.garvovex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.adapters.NozzleAdapter;
import app.garvovex.tarmac.io.garvovex.domain.Nozzle;
import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;
import app.garvovex.tarmac.io.garvovex.services.CanNodeMgt;
import app.garvovex.tarmac.io.garvovex.services.ResponseListener;
import app.garvovex.tarmac.io.garvovex.views.NozzleToggleView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NozzleSegmentFragment extends Fragment {
    private static final String TAG = NozzleSegmentFragment.class.getSimpleName();

    private static final String EXTRA_SEGMENT_INDEX = "segmentIndex";

    private View                 mRootView;
    private TextView             mValveCountTV;
    private TextView             mSegmentStatusTV;
    private NozzleToggleView     mSegmentToggleTG;
    private RecyclerView         mNozzleListRC;
    private NozzleAdapter        mNozzleAdapter;
    /**
     * Stays -1 until setSegmentIndex is called or the createInstance argument is read. The valve
     * count shows index + 1.
     */
    private int                  mSegmentIndex = -1;
    /**
     * Marks a setAll batch in progress; read through isArmed.
     */
    private AtomicBoolean        mSettingAllNozzles = new AtomicBoolean();
    private boolean              mFirstDataUpdate = true;

    private SprayDevice          mSprayDevice;
    private CanNodeMgt           mCanNodeMgt;

    /**
     * The number is stored as the zero-based segment index; the valve count text shows it plus
     * one.
     */
    public static NozzleSegmentFragment createInstance(int segmentNumber){
        NozzleSegmentFragment instance = new NozzleSegmentFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_SEGMENT_INDEX, segmentNumber);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // An argument from createInstance overrides any value set by setSegmentIndex before
            // the view was created; without the key, the current value stays.
            mSegmentIndex = getArguments().getInt(EXTRA_SEGMENT_INDEX, mSegmentIndex);
        }
        mRootView = inflater.inflate(R.layout.fragment_nozzle_segment, container, false);
        mValveCountTV = mRootView.findViewById(R.id.valveCountTV);
        mSegmentStatusTV = mRootView.findViewById(R.id.segmentStatusTV);
        mSegmentToggleTG = mRootView.findViewById(R.id.segmentToggleTG);
        mNozzleListRC = mRootView.findViewById(R.id.nozzleListRC);

        mNozzleAdapter = new NozzleAdapter();
        mNozzleAdapter.setListener(new NozzleAdapter.NozzleListener() {
            @Override
            public void nozzleToggle(Nozzle nozzle, int adapterPosition) {
                openCloseNozzle(nozzle, adapterPosition);
            }
        });
        mNozzleListRC.setAdapter(mNozzleAdapter);
        // With no item animator, notifyItemChanged redraws a row without the change animation.
        mNozzleListRC.setItemAnimator(null);
        mNozzleListRC.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Passes the toggle's activated state at click time as the open flag for every nozzle.
        mSegmentToggleTG.setToggleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAll(mSegmentToggleTG.isActivated());
            }
        });

        return mRootView;
    }

    public void setSegmentIndex(int index) {
        this.mSegmentIndex = index;
    }

    private void openCloseNozzle(final Nozzle nozzle, final int adapterPosition) {
        // The row is marked busy before the command is sent, so it shows the pending state until
        // the response arrives.
        nozzle.setExecutingCommand(true);
        mNozzleAdapter.notifyItemChanged(adapterPosition);
        // The command is the opposite of the current status; only OPEN and CLOSE send anything.
        if(nozzle.getStatus() == Nozzle.Status.OPEN){
            mCanNodeMgt.closeNozzle(nozzle.getIndex(), new BaseResponseListener<Void>() {
                @Override
                protected void onResponseAttached(Void aVoid) {
                    nozzle.setStatus(Nozzle.Status.CLOSE);
                    nozzle.setExecutingCommand(false);
                    mNozzleAdapter.notifyItemChanged(adapterPosition);
                    updateSegmentToggle();
                }
            });
        }else if(nozzle.getStatus() == Nozzle.Status.CLOSE){
            mCanNodeMgt.openNozzle(nozzle.getIndex(), new BaseResponseListener<Void>() {

                @Override
                protected void onResponseAttached(Void aVoid) {
                    nozzle.setStatus(Nozzle.Status.OPEN);
                    nozzle.setExecutingCommand(false);
                    mNozzleAdapter.notifyItemChanged(adapterPosition);
                    updateSegmentToggle();
                }
            });
        }
    }

    /**
     * The flag keeps isArmed true, so updateSegmentToggle does nothing until the response for the
     * last position arrives. It is cleared then even if earlier responses are still pending. With
     * no nozzles no response comes, so the flag is not set.
     */
    public void setAll(boolean open){
        mSettingAllNozzles.set(mNozzleAdapter.getItemCount() > 0);
        for (int i = 0; i < mNozzleAdapter.getItemCount(); i++) {
            final Nozzle nozzle = mNozzleAdapter.getItems().get(i);
            nozzle.setExecutingCommand(true);
            mNozzleAdapter.notifyItemChanged(i);
            // Copy of i, because the anonymous listener can only capture an effectively final
            // value.
            int adapterPosition = i;
            if(open) {
                mCanNodeMgt.openNozzle(nozzle.getIndex(), new BaseResponseListener<Void>() {
                    @Override
                    protected void onResponseAttached(Void aVoid) {
                        nozzle.setStatus(Nozzle.Status.OPEN);
                        nozzle.setExecutingCommand(false);
                        mNozzleAdapter.notifyItemChanged(adapterPosition);
                        // Only the response for the last position ends the batch and refreshes the
                        // segment toggle.
                        if (adapterPosition == mNozzleAdapter.getItemCount() - 1) {
                            mSettingAllNozzles.set(false);
                            updateSegmentToggle();
                        }
                    }
                });
            }else{
                mCanNodeMgt.closeNozzle(nozzle.getIndex(), new BaseResponseListener<Void>() {
                    @Override
                    protected void onResponseAttached(Void aVoid) {
                        nozzle.setStatus(Nozzle.Status.CLOSE);
                        nozzle.setExecutingCommand(false);
                        mNozzleAdapter.notifyItemChanged(adapterPosition);
                        if (adapterPosition == mNozzleAdapter.getItemCount() - 1) {
                            mSettingAllNozzles.set(false);
                            updateSegmentToggle();
                        }
                    }
                });
            }
        }
    }

    /**
     * The device's manager must be a CanNodeMgt, or the cast fails.
     */
    public void setSprayDevice(SprayDevice sprayDevice) {
        this.mSprayDevice = sprayDevice;
        mCanNodeMgt = (CanNodeMgt)sprayDevice.getSprayDeviceMgt();
    }

    /**
     * True while the adapter reports armed or a setAll batch is pending; updateSegmentToggle does
     * nothing while it is true.
     */
    public boolean isArmed(){
        return mNozzleAdapter.isArmed() || mSettingAllNozzles.get();
    }

    public void updateData(List<Nozzle> nozzles) {
        if (getActivity() == null) {
            return;
        }
        // Example: 4 nozzles in index 0 fill the text with 4 and segment 1.
        mValveCountTV.setText(getString(R.string.valve_count, nozzles.size(), mSegmentIndex + 1));
        mNozzleAdapter.setItems(nozzles);
        updateSegmentToggle();
    }

    /**
     * Skipped while a command is in flight, so the toggle and status text don't change
     * mid-command. With no nozzles the toggle is off and the "all closed" text shows.
     */
    public void updateSegmentToggle() {
        if (!isArmed()) {
            int openCount = 0;
            // Starts false for an empty list, so no nozzles never reads as all open.
            boolean allOpen = !mNozzleAdapter.getItems().isEmpty();
            for(Nozzle nozzle : mNozzleAdapter.getItems()){
                if (nozzle.getStatus() == Nozzle.Status.OPEN) {
                    ++openCount;
                }else {
                    allOpen = false;
                }
            }
            mSegmentToggleTG.setActivated(openCount > 0);
            // All open takes priority, then the open count, then all closed; e.g. 3 nozzles with 2
            // open show the count text with 2.
            mSegmentStatusTV.setText(allOpen ? getString(R.string.cannode_all_open) : openCount != 0 ? getString(R.string.cannode_open_count, openCount) : getString(R.string.cannode_all_close));
            // Any open nozzle uses the action colour; none open uses the off colour.
            mSegmentStatusTV.setTextColor(getContext().getResources().getColor(openCount > 0 ? R.color.actionButtonBackground : R.color.devices_toggle_off));
        }
    }

    /**
     * Runs onResponseAttached only while the fragment is attached, because the callbacks touch
     * views and getContext.
     */
    abstract class BaseResponseListener<T> implements ResponseListener<T>{

        @Override
        public void onResponse(T responseObject) {
            if (getActivity() == null) {
                return;
            }
            onResponseAttached(responseObject);
        }

        protected abstract void onResponseAttached(T responseObject);
    }
}
