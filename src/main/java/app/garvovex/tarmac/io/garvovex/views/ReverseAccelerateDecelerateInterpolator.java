/*
 * Maps animation progress straight back from end to start: input 0 gives 1, 0.25 gives 0.75 and 1
 * gives 0.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.view.animation.AccelerateDecelerateInterpolator;

public class ReverseAccelerateDecelerateInterpolator extends AccelerateDecelerateInterpolator {

    @Override
    public float getInterpolation(float input) {
        return 1f - input;
    }
}
