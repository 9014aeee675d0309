/*
 * Builds a vertical dashboard tile by inflating its layout and filling a title, subtitle and image
 * from XML attributes. The constructor reads all three inside try/finally so the typed array is
 * recycled even if a read throws, then passes them to init, which finds the child views,
 * upper-cases the texts and pads the image.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;

public class DashboardMenuItem extends LinearLayout {

    public DashboardMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.dashboard_menu_item, this, true);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DashboardMenuItem, 0, 0);

        String title;
        String subtitle;
        Drawable image;

        try {
            image = a.getDrawable(R.styleable.DashboardMenuItem_menuItemImage);
            subtitle = a.getString(R.styleable.DashboardMenuItem_menuItemSubtitle);
            title = a.getString(R.styleable.DashboardMenuItem_menuItemTitle);
        } finally {
            a.recycle();
        }

        init(title, subtitle, image);
    }

    private void init(String title, String subtitle, Drawable image) {

        TextView titleTV = findViewById(R.id.menu_item_title);
        TextView subtitleTV = findViewById(R.id.menu_item_subtitle);
        ImageView iconIV = findViewById(R.id.menu_item_image);

        // A missing title or subtitle arrives as null and leaves that text as the layout defines
        // it; a present one is shown upper-cased, e.g. "Settings" becomes "SETTINGS".
        if (title != null) {
            titleTV.setText(title.toUpperCase());
        }
        titleTV.setTextSize(14F);

        if (subtitle != null) {
            subtitleTV.setText(subtitle.toUpperCase());
        }

        iconIV.setImageDrawable(image);

        // Top and bottom padding both come from the same dimension, cut to whole pixels by the int
        // cast, while left and right stay zero.
        int topPadding = (int) (getResources().getDimension(R.dimen.droplet_size_selected_bottom_padding));
        int leftRightPadding = 0;
        int bottomPadding = (int) (getResources().getDimension(R.dimen.droplet_size_selected_bottom_padding));
        iconIV.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
    }
}
