/*
 * Lays out one small text item per search field, wrapping them across rows. setFilterData replaces
 * all current items with fresh ones whose text comes from FormatUtils.formatField, built from the
 * field's parameter and value.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.FormatUtils;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class SearchFieldsPanel extends FlowLayout {

    public SearchFieldsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterData(List<SearchField> searchFields) {
        // Clearing first means each call shows only the given list; an empty list leaves the panel
        // empty.
        this.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (SearchField field : searchFields) {
            // Passing the panel as parent without attaching gives the item's root attributes a
            // parent to resolve against; the item is then added by hand with wrap-content params.
            View view = inflater.inflate(R.layout.layout_serachfield_grid_item, this, false);

            TextView searchFieldTV = view.findViewById(R.id.searchFieldTV);

            Spanned text = FormatUtils.formatField(getContext(),
                    field.getParameter().getParameter(),
                    field.getValue());

            searchFieldTV.setText(text);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(view, layoutParams);

        }

        requestLayout();
    }
}
