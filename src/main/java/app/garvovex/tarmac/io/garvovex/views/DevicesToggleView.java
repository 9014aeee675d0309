/*
 * Specialises the base toggle view by supplying its layout through getLayoutId and setting
 * remote-off and remote-on labels once the base constructor has run.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.util.AttributeSet;

import app.garvovex.tarmac.io.garvovex.R;

public class DevicesToggleView extends BaseToggleView {

    public DevicesToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setToggleOffText(context.getString(R.string.remote_off));
        setToggleOnText(context.getString(R.string.remote_on));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_devices_toggle;
    }
}
