/*
 * Menu of four application types, each tile opening its own input screen. Every launch passes the
 * new intent, with this activity's own intent, through TransducerUtils.passFromTransducer before
 * starting it. Banding is refused with an error message when the stored units are UNITS_ID_GAL.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.views.FilterNavigationView;

import io.tarmac.commons.ui.BaseActivityWithToolbar;

public class SelectByApplicationActivity extends BaseActivityWithToolbar {

    private FilterNavigationView mBroadcastFN;
    private FilterNavigationView mBandingFN;
    private FilterNavigationView mBoomlessFN;
    private FilterNavigationView mBoomXtenderFN;
    private AppPreferenceManager mAppPreferences;

    public SelectByApplicationActivity() {
        super(R.layout.activity_base);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_select_by_application;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBroadcastFN = findViewById(R.id.broadcastFN);
        mBandingFN = findViewById(R.id.bandingFN);
        mBoomlessFN = findViewById(R.id.boomlessFN);
        mBoomXtenderFN = findViewById(R.id.boomXtenderFN);

        // Units are read from preferences each time banding is tapped, not once here.
        mAppPreferences = new AppPreferenceManager(this);

        // The four tiles are wired alike, each to its own open method.
        mBroadcastFN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBroadcast();
            }
        });

        mBandingFN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanding();
            }
        });

        mBoomlessFN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBoomless();
            }
        });

        mBoomXtenderFN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBoomXtender();
            }
        });
    }

    /**
     * Each open method builds an explicit intent for its screen and applies the same transducer
     * routing, so a screen opened from here receives the flag this activity was launched with.
     */
    private void openBoomXtender() {
        Intent intent = new Intent(this, BoomXtenderActivity.class);
        startActivity(TransducerUtils.passFromTransducer(getIntent(), intent));
    }

    private void openBoomless() {
        Intent intent = new Intent(this, BoomlessActivity.class);
        startActivity(TransducerUtils.passFromTransducer(getIntent(), intent));
    }

    private void openBanding() {
        // With gallon units banding is not offered: an error is shown and no screen opens.
        if (mAppPreferences.getUnitsId() == AppPreferenceManager.UNITS_ID_GAL) {
            showError(getString(R.string.application_not_available_for_units));
        } else {
            Intent intent = new Intent(this, BandingActivity.class);
            startActivity(TransducerUtils.passFromTransducer(getIntent(), intent));
        }
    }

    private void openBroadcast() {
        Intent intent = new Intent(this, BroadcastActivity.class);
        startActivity(TransducerUtils.passFromTransducer(getIntent(), intent));
    }
}
