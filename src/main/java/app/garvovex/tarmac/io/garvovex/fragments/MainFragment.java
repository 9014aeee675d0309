/*
 * Dashboard screen with four menu items, each of which opens a different activity. onCreateView
 * inflates the layout and wires each item's click to a private helper that starts its activity
 * from the host.
 */
package app.garvovex.tarmac.io.garvovex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.garvovex.tarmac.io.garvovex.ContactUsActivity;
import app.garvovex.tarmac.io.garvovex.DevicesActivity;
import app.garvovex.tarmac.io.garvovex.PreferencesActivity;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.SelectByActivity;
import app.garvovex.tarmac.io.garvovex.views.DashboardMenuItem;

public class MainFragment extends Fragment {

    /**
     * Tag a host can use to find or add this fragment.
     */
    public static final String TAG = MainFragment.class.getSimpleName();

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Nozzle selection entry, which opens SelectByActivity.
        DashboardMenuItem selectByBTN = view.findViewById(R.id.selectNozzleByBTN);

        selectByBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSelectBy();
            }
        });

        // Opens PreferencesActivity.
        DashboardMenuItem systemConfig = view.findViewById(R.id.systemConfiguration);

        systemConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSystemConfiguration();
            }
        });

        // Opens DevicesActivity, the droplet size monitoring flow.
        DashboardMenuItem proStopE = view.findViewById(R.id.proStopE);

        proStopE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDropletSizeMonitoring();
            }
        });

        // Opens ContactUsActivity.
        DashboardMenuItem helpAndSupport = view.findViewById(R.id.helpAndSupport);

        helpAndSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHelpAndSupport();
            }
        });

        return view;
    }


    /**
     * Each helper uses the host activity as the Intent context, so a click must only arrive while
     * the fragment is attached.
     */
    private void goToSelectBy() {
        startActivity(new Intent(getActivity(), SelectByActivity.class));
    }

    private void goToSystemConfiguration(){
        startActivity(new Intent(getActivity(), PreferencesActivity.class));
    }

    private void goToDropletSizeMonitoring() {
        startActivity(new Intent(getActivity(), DevicesActivity.class));
    }

    private void goToHelpAndSupport() {
        startActivity(new Intent(getActivity(), ContactUsActivity.class));
    }

}
