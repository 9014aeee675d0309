/*
 * Action provider for a toolbar refresh button. onCreateActionView inflates the button and routes
 * clicks on the icon and its container to startRefreshAnimation. That method starts an endless
 * rotation and notifies the listener, but only once the view exists and no animation is running.
 * stopRefreshAnimation cancels the rotation, and the end callback resets the icon to upright.
 * setListener must be called before the first refresh, because the listener is called without a
 * null check.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ActionProvider;

import app.garvovex.tarmac.io.garvovex.R;

public class BluetoothRefreshActionProvider extends ActionProvider {

    private static final String TAG = BluetoothRefreshActionProvider.class.getSimpleName();
    // ui
    private ImageView mReloadIV;
    private FrameLayout mFrameContainerFL;
    /**
     * Holds the current rotation; replaced with a fresh animator on each refresh start.
     */
    private ValueAnimator animation;

    private Context mContext;
    private View mRootView;
    private BluetoothActionProviderListener mListener;

    public interface BluetoothActionProviderListener {
        public void onRefreshClicked();
    }

    public BluetoothRefreshActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Use this interface to get notified about refresh button result.
     */
    public void setListener(BluetoothActionProviderListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateActionView() {

        // No parent is given, so the attach flag has no effect and the view is returned for the
        // menu to place.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_bluetooth_reload, null, true);
        mFrameContainerFL = mRootView.findViewById(R.id.frameContainerFL);
        mReloadIV = mRootView.findViewById(R.id.reloadIV);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefreshAnimation();
            }
        };

        mReloadIV.setOnClickListener(clickListener);
        mFrameContainerFL.setOnClickListener(clickListener);
        return mRootView;
    }

    public void startRefreshAnimation() {
        // Before onCreateActionView runs there is no icon to rotate, so neither the animation nor
        // the listener fires.
        if (mRootView == null) {
            // not view set, do not fire
            return;
        }
        // Repeated taps during a running refresh neither restart the spin nor notify the listener
        // again.
        if (animation == null || !animation.isRunning()) {
            animation = createImageRotateAnimator();
            animation.start();
            mListener.onRefreshClicked();
        }
    }

    private ValueAnimator createImageRotateAnimator() {
        // Spins 0 to 360 degrees each second, forever, until cancelled.
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 360.0f);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setDuration(1000);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancel also ends the animator, so this runs on stop and leaves the icon
                // upright instead of at an arbitrary angle.
                mReloadIV.setRotation(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator was built with ofFloat, so the animated value is a Float.
                Float value = (Float) animation.getAnimatedValue();
                mReloadIV.setRotation(value);
            }
        });
        return va;
    }

    public void stopRefreshAnimation() {
        // Returns quietly when no refresh was ever started or it has already stopped.
        if (animation == null || !animation.isRunning()) {
            return;
        }
        animation.cancel();
    }
}
