/*
 * Shows a tooltip container only while AppPreferenceManager has not recorded that tooltip as
 * shown. It also wires the action button to record the tooltip as shown and hide the container, so
 * the tooltip does not appear again on later setups.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;

public class TooltipHelper {

    public static final void setupTooltip(final AppPreferenceManager.Tooltip tooltip, Button actionView, final ViewGroup tooltipContainer) {
        Context context = actionView.getContext();
        final AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
        
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appPreferenceManager.setTooltipAlreadyShown(tooltip);
                tooltipContainer.setVisibility(View.GONE);
            }
        });

        // The starting visibility comes from the stored flag, so each setup call rereads it.
        tooltipContainer.setVisibility(appPreferenceManager.isTooltipAlreadyShown(tooltip) ? View.GONE : View.VISIBLE);
    }

}
