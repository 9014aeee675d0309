/*
 * A clickable row with an icon and a label, used to navigate from a filter screen; the label comes
 * from the filterLabel attribute or from setText. Click listeners given to the row are copied onto
 * its children so the whole row responds the same way.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;

public class FilterNavigationView extends RelativeLayout {
    private TextView mNavigationNameTV;
    private ImageView mNavigateIV;

    /**
     * Used when the view is created in code; no label is read, so setText has to supply it.
     */
    public FilterNavigationView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_filter_navigation_view, this, true);
        mNavigateIV = findViewById(R.id.navigateIV);
        mNavigationNameTV = findViewById(R.id.navigationNameTV);
    }

    public FilterNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_filter_navigation_view, this, true);
        mNavigateIV = findViewById(R.id.navigateIV);
        mNavigationNameTV = findViewById(R.id.navigationNameTV);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FilterNavigationView, 0, 0);

        try {
            mNavigationNameTV.setText(a.getString(R.styleable.FilterNavigationView_filterLabel));
        } finally {
            a.recycle();
        }
    }

    public void setText(String text) {
        mNavigationNameTV.setText(text);
    }

    public String getText() {
        return mNavigationNameTV.getText().toString();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mNavigateIV.setOnClickListener(l);
        mNavigationNameTV.setOnClickListener(l);
    }
}
