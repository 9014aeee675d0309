/*
 * Shows a labelled filter field that, when tapped anywhere, opens a single-choice list of the
 * values supplied through setValues, either as a plain AlertDialog or through
 * DialogWithSearchHelper when search is turned on. Every choice, and the clear icon, flows into
 * setSelectedPosition, which stores the index and value, redraws the field and notifies the
 * listener when the index changes. Values are shown by their toString text, so callers should set
 * the values before the user can open the list or before a position is selected.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.R;

import java.util.ArrayList;
import java.util.List;

public class FilterInputView<ValueType> extends RelativeLayout {
    private String mSearchHint;

    private FilterInputListener mListener;
    private List<? extends ValueType> mValues = new ArrayList<>();
    private ValueType mSelectedValue;
    /**
     * Index into mValues; -1 means nothing is selected, which is also the state the view starts
     * in.
     */
    private int mSelectedPosition = -1;
    private ImageView mOpenInputIV;
    private TextView mFieldNameTV;
    private String mFieldName;

    /**
     * Label text sizes in pixels; the label is shown big while no value is set and small once a
     * value sits below it.
     */
    private final float mTextSizeSmall;
    private final float mTextSizeBig;
    private final TextView mFieldValueTV;
    private final ImageView mClearValueIV;
    private final LinearLayout mFieldLL;
    private boolean mShowOptionsWithSearch;

    public void setSearchHint(String searchHint){
        mSearchHint = searchHint;
    }

    public FilterInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_filter_dialog_input_view, this, true);
        mOpenInputIV = findViewById(R.id.openInputIV);
        mFieldNameTV = findViewById(R.id.fieldNameTV);
        mFieldValueTV = findViewById(R.id.fieldValueTV);
        mClearValueIV = findViewById(R.id.clearValueIV);
        mFieldLL = findViewById(R.id.fieldLL);

        mClearValueIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through the same path as a choice, so the listener hears null when
                // a value was set.
                setSelectedPosition(-1);
            }
        });

        mTextSizeSmall = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        mTextSizeBig = getResources().getDimension(R.dimen.text_size_big);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectValue();
            }
        };

        // The row, icon, label, value text and inner layout all share one listener, so a tap on
        // any of them opens the chooser.
        this.setOnClickListener(clickListener);
        mOpenInputIV.setOnClickListener(clickListener);
        mFieldNameTV.setOnClickListener(clickListener);
        mFieldValueTV.setOnClickListener(clickListener);
        mFieldLL.setOnClickListener(clickListener);

        // finally recycles the array even if setFieldName throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FilterInputView, 0, 0);

        try {
            setFieldName(a.getString(R.styleable.FilterInputView_filterLabel));
        } finally {
            a.recycle();
        }
    }

    public void setListener(FilterInputListener<ValueType> listener) {
        mListener = listener;
    }

    public void setValues(List<? extends ValueType> values) {
        mValues = values;
    }

    private void openSelectValue() {
        // Each value must be non-null, since its toString text becomes the dialog row; an empty
        // list gives a dialog with no rows.
        CharSequence[] items = new CharSequence[mValues.size()];
        for (int i = 0; i < mValues.size(); i++) {
            items[i] = mValues.get(i).toString();
        }

        if(mShowOptionsWithSearch) {
            // The current index is passed so the dialog can mark the existing choice; -1 marks
            // none.
            DialogWithSearchHelper dialog = new DialogWithSearchHelper(mFieldName, mSearchHint, items, mSelectedPosition,
                    new DialogWithSearchHelper.DialogItemSelectionListener() {
                        @Override
                        public void onItemSelected(int position) {
                            setSelectedPosition(position);
                        }
                    });

            dialog.show(getContext());
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(mFieldName)
                    .setSingleChoiceItems(items, mSelectedPosition, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking the row that is already checked still redraws the field but
                            // sends no notification, because the index is unchanged.
                            setSelectedPosition(which);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Change is judged by index, not by value: after setValues with a new list, reselecting
        // the same index does not notify.
        boolean valueChanged = selectedPosition != mSelectedPosition;
        mSelectedPosition = selectedPosition;
        ValueType newValue;
        if(mSelectedPosition == -1)
            newValue = null;
        else
            newValue = mValues.get(selectedPosition);
        mSelectedValue = newValue;

        // The view state is refreshed on every call, even when nothing changed. Example: with a
        // value at index 2, calling with -1 empties and hides the value text, makes the clear icon
        // INVISIBLE so it keeps its space, enlarges the label, then calls valueSelected(null).
        mFieldValueTV.setText(newValue == null ? "" : newValue.toString());
        mFieldValueTV.setVisibility(mSelectedValue == null ? GONE : VISIBLE);
        mClearValueIV.setVisibility(mSelectedValue == null ? INVISIBLE : VISIBLE);
        // COMPLEX_UNIT_PX is needed because both sizes were read from resources already converted
        // to pixels.
        mFieldNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedValue == null ? mTextSizeBig : mTextSizeSmall);

        if(valueChanged && mListener != null) {
            mListener.valueSelected(mSelectedValue);
        }
    }

    /**
     * The name is also the title of the selection dialog.
     */
    public void setFieldName(String fieldName) {
        mFieldName = fieldName;
        mFieldNameTV.setText(mFieldName);
    }

    public ValueType getSelectedValue() {
        return mSelectedValue;
    }

    public interface FilterInputListener<ValueType> {
        void valueSelected(ValueType newValue);
    }

    public void setShowOptionsWithSearch(boolean showOptionsWithSearch) {
        this.mShowOptionsWithSearch = showOptionsWithSearch;
    }
}
