/*
 * A bold, centred TextView that paints its own background: a rectangle filled with the droplet
 * colour and outlined in grey. Once setDropletSizeViewListener turns on selection mode, bottom
 * padding is reserved for a pointer triangle, and when the view is activated the outline turns
 * accent-coloured and thicker and the pointer is drawn. setData takes colour and label from a
 * DropletSize and installs a fresh drawable; the drawable reads the view's fields each time it
 * draws.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;

public class DropletSizeView extends TextView {

    private DropletSize mDropletSize;
    private int mBackgroundMainColor;
    private boolean mShowSelection;
    /**
     * Pixels kept free under the rectangle for the pointer; zero until selection mode is turned
     * on.
     */
    private int mBottomPadding;
    private int mSelectedColor;



    class CustomBackgroundDrawable extends Drawable {
        private final float mStrokeWidth;
        private final float mActivatedStrokeWidth;

        public CustomBackgroundDrawable() {
            final Resources resources = getContext().getResources();
            mStrokeWidth = resources.getDimension(R.dimen.droplet_size_view_border);
            mActivatedStrokeWidth = resources.getDimension(R.dimen.droplet_size_view_activated_border);
        }

        @Override
        public void draw(Canvas canvas) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(mBackgroundMainColor);
            float strokeWidth = mStrokeWidth;

            // The fill stops mBottomPadding short of the bottom, leaving the strip below for the
            // pointer.
            canvas.drawRect(0f,0f, canvas.getWidth(), canvas.getHeight() - mBottomPadding, p);

            if (mShowSelection) {
                if (isActivated()) {
                    p.setColor(mSelectedColor);
                    strokeWidth = mActivatedStrokeWidth;
                } else {
                    p.setColor(Color.LTGRAY);
                }

                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(strokeWidth);
                p.setAntiAlias(true);

                // A stroke is centred on its path, so insetting the rectangle by half the stroke
                // keeps the whole border on the canvas; e.g. a 4 px stroke is drawn on edges inset
                // by 2 px.
                float rectangleOffset = strokeWidth / 2;
                canvas.drawRect(rectangleOffset, rectangleOffset, canvas.getWidth() - rectangleOffset, canvas.getHeight() - mBottomPadding - rectangleOffset, p);

                if (isActivated()) {
                    p.setStyle(Paint.Style.FILL_AND_STROKE);

                    Path arrowHead = new Path();
                    // The tip sits at mid-width, 0.85 of the bottom padding above the canvas
                    // bottom, and the base spans 35% to 65% of the width on the bottom edge; with
                    // 20 px padding on a 120 px tall canvas the tip is at y 103.
                    arrowHead.moveTo(canvas.getWidth() * 0.5f, canvas.getHeight() - mBottomPadding * 0.85f);
                    arrowHead.lineTo(canvas.getWidth() * 0.65f, canvas.getHeight());
                    arrowHead.lineTo(canvas.getWidth() * 0.35f, canvas.getHeight());
                    arrowHead.close();
                    canvas.drawPath(arrowHead, p);
                }
            }  else {
                p.setColor(Color.LTGRAY);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(strokeWidth);
                p.setAntiAlias(true);
                canvas.drawRect(strokeWidth/2, strokeWidth/2, canvas.getWidth() - strokeWidth/2, canvas.getHeight() - strokeWidth/2, p);
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            // OPAQUE is reported whatever colour is drawn, and alpha or colour filters given to
            // the drawable are ignored.
            return PixelFormat.OPAQUE;
        }
    }

    public DropletSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTextColor(Color.WHITE);
        setTypeface(null, Typeface.BOLD);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DropletSizeView, 0, 0);
        try {
            mBackgroundMainColor = a.getColor(R.styleable.DropletSizeView_dropletColor, Color.BLUE);
            setCustomBackground();
        } finally {
            a.recycle();
        }

        mSelectedColor = context.getResources().getColor(R.color.colorAccent);
    }

    public void setDropletSizeViewListener(final DropletSizeViewListener dropletSizeListener){
        mShowSelection = true;

        final int bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.droplet_size_selected_bottom_padding);
        // The bottom padding keeps the text centred in the rectangle rather than over the pointer
        // strip, and the same value is kept for the drawable.
        setPadding(0, 0, 0, bottomPadding);
        mBottomPadding = bottomPadding;

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles the activated state only if the listener allows it, then redraws
                // and reports the click; a refused tap changes nothing and is not reported.
                if (dropletSizeListener.allowSelection()) {
                    setActivated(!isActivated());
                    invalidate();

                    dropletSizeListener.clicked(view);
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view fades to 8% opacity instead of hiding.
        this.setAlpha(enabled ? 1f : 0.08f);
    }

    public void setCustomBackground() {
        setBackgroundDrawable(new CustomBackgroundDrawable());
    }

    interface DropletSizeViewListener{
        boolean allowSelection();
        void clicked(View view);
    }

    public void setData(DropletSize dropletSize) {
        mDropletSize = dropletSize;
        // The DropletSize colour replaces the one read from XML, and setCustomBackground below
        // installs a new drawable so the change is drawn.
        mBackgroundMainColor = dropletSize.getColor(getContext());

        setText(dropletSize.getSize());
        // Only these two fill colours switch the text to black. Otherwise it is white, as set in
        // the constructor.
        if (mBackgroundMainColor == getContext().getResources().getColor(R.color.droplet_size_XC) || mBackgroundMainColor == getContext().getResources().getColor(R.color.droplet_size_M)) {
            setTextColor(Color.BLACK);
        } else {
            setTextColor(Color.WHITE);
        }
        setCustomBackground();
    }

    public DropletSize getData() {
        return mDropletSize;
    }
}
