/*
 * A two-state switch whose knob can be tapped or dragged. ACTION_DOWN records the start x and arms
 * the view, and ACTION_MOVE drags the knob through setKnobPosition, which clamps the offset and
 * records it. ACTION_UP decides between a tap, which flips the state, and a swipe, which flips it
 * only past a distance threshold and otherwise snaps the knob back. setActivated places the knob
 * for the state and sets the label. State changes reach the toggle listener as a click on the
 * label view, and press state reaches OnArmedListener. Subclasses supply the layout, which must
 * contain toggleKnobIV.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;

public abstract class BaseToggleView extends RelativeLayout {

    /**
     * With a 200 px view, a drag has to move the knob more than 80 px to flip the state.
     */
    private static final float SWIPE_THRESHOLD = 0.40f; // fraction of the view width
    /**
     * With a 50 px knob, a release less than 15 px from the press point counts as a tap.
     */
    private static final float CLICK_THRESHOLD = 0.30f; // fraction of the knob width
    private static String TAG = BaseToggleView.class.getSimpleName();
    private final TextView mSwitchDevicesTV;
    private OnClickListener mListener;
    private final ImageView mToggleKnobIV;
    /**
     * x of the last ACTION_DOWN, in this view's coordinates.
     */
    private float xStart;
    private String mToggleOnText;
    private String mToggleOffText;
    /**
     * Knob distance from the side it started on, after clamping, as last set by setKnobPosition.
     */
    private int currentLeftOffset;
    /**
     * True from press through drag until release or cancel.
     */
    private boolean mArmed = false;
    private OnArmedListener mOnArmedListener;

    public interface OnArmedListener {
        public void onToggleArmedChanged(boolean armed);
    }

    public BaseToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Called from the constructor before subclass fields are initialised, so getLayoutId must
        // not depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        mToggleKnobIV = findViewById(R.id.toggleKnobIV);
        mSwitchDevicesTV = findViewById(R.id.switchDevicesTV);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, event.toString());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    xStart = event.getX();
                    mArmed = true;
                    fireOnArmedChanged();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mArmed = false;
                    fireOnArmedChanged();
                    // The tap test comes first and ignores direction: with a 50 px knob, pressing
                    // at 100 and releasing at 110 moves 10 px, under 15, so the state flips.
                    if (Math.abs(xStart - event.getX()) < CLICK_THRESHOLD * mToggleKnobIV.getWidth()) {
                        setActivated(!isActivated());
                        fireChanged();
                        return true;
                    }
                    // Uses the offset left by the last ACTION_MOVE: with an off switch 200 px
                    // wide, an offset of 90 activates it, while 60 sends the knob back to the left
                    // edge.
                    if (!isActivated()) {
                        // turning on
                        if (currentLeftOffset > SWIPE_THRESHOLD * getWidth()) {
                            setActivated(true);
                            fireChanged();
                        } else {
                            // An offset of 0 is clamped to the margin, the same place
                            // setActivated(false) uses.
                            setKnobPosition(true, 0);
                        }
                    } else {
                        // turning off
                        if (currentLeftOffset > SWIPE_THRESHOLD * getWidth()) {
                            setActivated(false);
                            fireChanged();
                        } else {
                            setKnobPosition(false, 0);
                        }
                    }

                } else if (event.getAction() ==  MotionEvent.ACTION_CANCEL) {
                    mArmed = false;
                    fireOnArmedChanged();
                    if (isActivated()) {
                        setKnobPosition(false, 0);
                    } else {
                        setKnobPosition(true, 0);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mArmed = true;
                    fireOnArmedChanged();
                    // move knob
                    int leftOffset;
                    // The offset grows in the direction the knob travels: rightward from the left
                    // edge when off, leftward from the right edge when on. Backward drags go
                    // negative and are clamped to the margin.
                    if (!isActivated()) {
                        leftOffset = Math.round(event.getX()-xStart);
                    } else {
                        leftOffset = Math.round(xStart - event.getX());
                    }
                    setKnobPosition(!isActivated(), leftOffset);
                }
                return true;
            }
        });
    }

    protected abstract int getLayoutId();

    public void setOnArmedListener(OnArmedListener listener) {
        this.mOnArmedListener = listener;
    }

    private void fireOnArmedChanged() {
        if (mOnArmedListener != null) {
            mOnArmedListener.onToggleArmedChanged(mArmed);
        }
    }

    public void setToggleListener(OnClickListener listener) {
        mListener = listener;
    }

    private void fireChanged() {
        if (mListener != null) {
            Log.d(TAG, "ToggleFired");
            // The label view is passed as the clicked view; the listener is not told the new state
            // and must read it from the toggle.
            mListener.onClick(mSwitchDevicesTV);
        }
    }

    private void setKnobPosition(boolean left, int leftOffset) {
        // Margin comes from the line_height_unit_octave dimension, in pixels.
        int margin = getResources().getDimensionPixelSize(R.dimen.line_height_unit_octave);

        Log.d(TAG, "LeftOffset: " + leftOffset);
        // New params each call, so any alignment rule set earlier by setActivated is dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example with a 200 px view, 50 px knob and 4 px margin: an offset of 2 becomes 4, and
        // 180 or 250 becomes 146.
        if (leftOffset < margin) {
            leftOffset = margin;
        } else if (leftOffset > getWidth()-mToggleKnobIV.getWidth()-margin) {
            leftOffset = getWidth()-mToggleKnobIV.getWidth()-margin;
        }
        currentLeftOffset = leftOffset;
        // The offset is the left margin when the knob is anchored left and the right margin when
        // anchored right.
        if (left) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(leftOffset, margin, margin, margin);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(margin, margin, leftOffset, margin);
        }
        mToggleKnobIV.setLayoutParams(layoutParams);
    }

    @Override
    public void setActivated(boolean activated) {
        // Does not notify the toggle listener; only the touch handler fires after calling it, so
        // changes made from code are silent.
        super.setActivated(activated);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.line_height_unit_octave);
        layoutParams.setMargins(margin, margin, margin, margin);

        if (activated) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mToggleKnobIV.setLayoutParams(layoutParams);
            if (mSwitchDevicesTV != null) {
                // Shows whatever text was stored when this runs; setToggleOnText and
                // setToggleOffText do not refresh the label themselves.
                mSwitchDevicesTV.setText(mToggleOnText);
            }
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mToggleKnobIV.setLayoutParams(layoutParams);
            if (mSwitchDevicesTV != null) {
                mSwitchDevicesTV.setText(mToggleOffText);
            }
        }
    }

    public String getToggleOnText() {
        return mToggleOnText;
    }

    public void setToggleOnText(String toggleOnText) {
        this.mToggleOnText = toggleOnText;
    }

    public String getToggleOffText() {
        return mToggleOffText;
    }

    public void setToggleOffText(String toggleOffText) {
        this.mToggleOffText = toggleOffText;
    }

    public boolean isArmed() {
        return mArmed;
    }
}
