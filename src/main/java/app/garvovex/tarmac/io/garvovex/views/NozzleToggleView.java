/*
 * Supplies the nozzle toggle layout through getLayoutId and adds nothing else; all other behavior
 * comes from BaseToggleView.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.util.AttributeSet;

import app.garvovex.tarmac.io.garvovex.R;

public class NozzleToggleView extends BaseToggleView {

    public NozzleToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_nozzle_toggle;
    }
}
