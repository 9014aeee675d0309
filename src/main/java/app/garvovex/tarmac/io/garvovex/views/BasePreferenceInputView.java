/*
 * Base for preference rows showing a name read from the preferenceName XML attribute, plus a
 * current value that is hidden while null. Clicks anywhere on the row open the subclass's value
 * input through openValueInput, but only while the view is enabled. Subclasses and setValue both
 * go through fireValueChanged, which stores the value, updates the text and notifies the listener.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;

public abstract class BasePreferenceInputView<ValueType> extends RelativeLayout {


    public interface PreferenceInputListener<ValueType> {
        void valueSelected(ValueType value);
    }

    private PreferenceInputListener mListener;
    private final TextView mFieldValueTV;
    private final TextView mPreferenceNameTV;
    private final RelativeLayout mMainContainerRL;
    private ImageView mOpenInputIV;

    /**
     * Protected so subclasses can read the current choice when opening their input; null means
     * nothing is chosen.
     */
    protected ValueType mCurrentValue;
    protected String mPreferenceName;

    public BasePreferenceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_preference_input_view, this, true);

        mOpenInputIV = findViewById(R.id.openInputIV);
        mFieldValueTV = findViewById(R.id.fieldValueTV);
        mPreferenceNameTV = findViewById(R.id.preferenceNameTV);
        mMainContainerRL = findViewById(R.id.mainContainerRL);
        // set click listeners
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the child views bypass the parent's enabled state, so the check is
                // needed here for the guard to cover every click target.
                if (!isEnabled()) {
                    return;
                }
                openValueInput();
            }
        };

        this.setOnClickListener(clickListener);
        mOpenInputIV.setOnClickListener(clickListener);
        mFieldValueTV.setOnClickListener(clickListener);
        mMainContainerRL.setOnClickListener(clickListener);

        // The TypedArray is recycled in finally so it is returned even if reading or setting the
        // name throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PreferenceInputView, 0, 0);
        try {
            // If the attribute is absent, the name is null.
            mPreferenceName = a.getString(R.styleable.PreferenceInputView_preferenceName);
            mPreferenceNameTV.setText(mPreferenceName);
        } finally {
            a.recycle();
        }
    }

    public void setListener(PreferenceInputListener<ValueType> listener) {
        mListener = listener;
    }

    protected ValueType getValue() {
        return mCurrentValue;
    }

    protected void fireValueChanged(ValueType value) {
        mCurrentValue = value;
        String valueString = value == null ? "" : value.toString();
        mFieldValueTV.setText(valueString);
        // GONE rather than INVISIBLE, so an unset value takes no space in the row.
        mFieldValueTV.setVisibility(mCurrentValue == null ? GONE : VISIBLE);
        if (mListener != null) {
            mListener.valueSelected(mCurrentValue);
        }
    }

    /**
     * Goes through fireValueChanged, so setting a value from code also calls the listener.
     */
    public void setValue(ValueType value) {
        fireValueChanged(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled row turns white and hides the open icon; INVISIBLE keeps its space, so the
        // layout does not shift.
        if (!enabled) {
            mMainContainerRL.setBackgroundColor(Color.WHITE);
            mOpenInputIV.setVisibility(INVISIBLE);
        }
        else {
            mMainContainerRL.setBackgroundColor(getResources().getColor(R.color.grayTertiary));
            mOpenInputIV.setVisibility(VISIBLE);
        }
    }

    protected abstract void openValueInput();

}
