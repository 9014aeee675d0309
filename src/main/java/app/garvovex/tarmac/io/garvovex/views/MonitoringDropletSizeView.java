/*
 * Shows a droplet size name and colors it by how it relates to a target. setData sets the text,
 * while setStatus resets the look to its defaults and then applies the colors and side indicators
 * for one Status value. The text color read after inflating is kept as the default so each status
 * change can undo the white text of the one before.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;

public class MonitoringDropletSizeView extends RelativeLayout {
    /**
     * Starts as null, so the first setStatus call with any status applies its styling.
     */
    private Status mStatus;
    private final ImageView mLeftIndicatorIV;
    private final TextView mDropletSizeTV;
    private final ImageView mRightIndicatorIV;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private final ColorStateList mDefaultTextColor;

    public void setData(DropletSize dropletSize) {
        String dropName = dropletSize.getFullName(getContext());
        // A null name from the droplet size is shown as the out-of-range message instead.
        if(dropName == null) {
            dropName = getContext().getString(R.string.transducer_out_of_range);
        }

        mDropletSizeTV.setText(dropName);
    }

    public enum Status {
        NORMAL,
        TARGET,
        ON_TARGET,
        OFF_TARGET,
        WAY_OFF_TARGET,
    }

    public MonitoringDropletSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_monitoring_dropletsize, this, true);
        mDropletSizeTV = findViewById(R.id.dropletSizeTV);
        mLeftIndicatorIV = findViewById(R.id.leftIndicatorIV);
        mRightIndicatorIV = findViewById(R.id.rightIndicatorIV);
        mDefaultTextColor = mDropletSizeTV.getTextColors();
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        // Returning early skips resetting and redrawing when the same status is set again.
        if(mStatus == status)
            return;

        mStatus = status;

        // Every case starts from these defaults, so anything a case does not set falls back here;
        // NORMAL and TARGET only change the background and keep both indicators hidden.
        mDropletSizeTV.setTextColor(mDefaultTextColor);
        mDropletSizeTV.setAlpha(1f);
        this.setAlpha(1f);
        mLeftIndicatorIV.setVisibility(INVISIBLE);
        mRightIndicatorIV.setVisibility(INVISIBLE);

        int backgroundColor;

        switch (mStatus) {
            case NORMAL:
                mDropletSizeTV.setBackgroundColor(Color.WHITE);
                break;
            case TARGET:
                mDropletSizeTV.setBackground(getResources().getDrawable(R.drawable.dw_bg_target));
                break;
            case ON_TARGET:
                // The three on/off-target cases differ only in the color resource: the same
                // translucent color fills the text background and tints both indicators, with
                // white text on top.
                backgroundColor = addAlphaToColor(getResources().getColor(R.color.target));
                mDropletSizeTV.setBackgroundColor(backgroundColor);
                mDropletSizeTV.setTextColor(Color.WHITE);
                mLeftIndicatorIV.setVisibility(VISIBLE);
                mRightIndicatorIV.setVisibility(VISIBLE);
                mLeftIndicatorIV.setColorFilter(backgroundColor);
                mRightIndicatorIV.setColorFilter(backgroundColor);
                break;
            case OFF_TARGET:
                backgroundColor = addAlphaToColor(getResources().getColor(R.color.off_target));
                mDropletSizeTV.setBackgroundColor(backgroundColor);
                mDropletSizeTV.setTextColor(Color.WHITE);
                mLeftIndicatorIV.setVisibility(VISIBLE);
                mRightIndicatorIV.setVisibility(VISIBLE);
                mLeftIndicatorIV.setColorFilter(backgroundColor);
                mRightIndicatorIV.setColorFilter(backgroundColor);
                break;
            case WAY_OFF_TARGET:
                backgroundColor = addAlphaToColor(getResources().getColor(R.color.way_off_target));
                mDropletSizeTV.setBackgroundColor(backgroundColor);
                mDropletSizeTV.setTextColor(Color.WHITE);
                mLeftIndicatorIV.setVisibility(VISIBLE);
                mRightIndicatorIV.setVisibility(VISIBLE);
                mLeftIndicatorIV.setColorFilter(backgroundColor);
                mRightIndicatorIV.setColorFilter(backgroundColor);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the alpha with 200 out of 255 and keeps the RGB channels, so the color stays partly
     * see-through. Example: opaque green 0xFF00FF00 becomes 0xC800FF00, since 200 is 0xC8.
     */
    private int addAlphaToColor(int color) {
        return Color.argb(200, Color.red(color), Color.green(color), Color.blue(color));
    }
}
