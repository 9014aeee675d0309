/*
 * Base for filter rows that show a parameter name beside its chosen value and unit. Tapping the
 * row, its icon, its name or its value calls openInputValue, which subclasses implement to collect
 * a value. They then report it through fireValueChanged, which stores the value, renders it with
 * the unit for mParameter and notifies the listener. setParameter must be called before any value
 * is fired, because the unit lookup reads mParameter.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.Parameter;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;

import java.math.BigDecimal;

/**
 * This type of input view is composed of text... tapping the text should open the input to the value.
 */
public abstract class BaseFilterInputView<ValueType> extends RelativeLayout {

    /**
     * Called with the new value each time fireValueChanged runs, even when the value is unchanged.
     */
    public  interface FilterInputListener<ValueType> {
        void valueSelected(ValueType value);
    }

    private FilterInputListener mListener;
    private final TextView mFieldValueTV;
    private TextView mFieldNameTV;
    private ImageView mOpenInputIV;

    /**
     * Protected so subclasses can read the parameter when building their input.
     */
    protected Parameter mParameter;
    private ValueType mValue;
    public BaseFilterInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_application_filter_dialog_input_view, this, true);

        mOpenInputIV = findViewById(R.id.openInputIV);
        mFieldNameTV = findViewById(R.id.fieldNameTV);
        mFieldValueTV = findViewById(R.id.fieldValueTV);
        // set click listeners
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openInputValue();
            }
        };

        this.setOnClickListener(clickListener);
        mOpenInputIV.setOnClickListener(clickListener);
        mFieldNameTV.setOnClickListener(clickListener);
        mFieldValueTV.setOnClickListener(clickListener);
    }

    public void setListener(FilterInputListener<ValueType> listener) {
        mListener = listener;
    }

    public void setFieldName(String name) {
        mFieldNameTV.setText(name);
    }

    public void setParameter(Parameter parameter) {
        this.mParameter = parameter;
    }

    public Parameter getParameter() {
        return mParameter;
    }

    protected void fireValueChanged(ValueType value) {
        mValue = value;
        // A null value leaves only a leading space and the unit label.
        String valueString = value == null ? "" : value.toString();
        mFieldValueTV.setText(String.format("%s %s", valueString, RestClientConstants.getUnitLabelForParameter(getContext(), mParameter.getParameter())));
        if (mListener != null) {
            mListener.valueSelected(mValue);
        }
    }

    protected abstract void openInputValue();

    public abstract void loadDefaultValue();

    public ValueType getValue() {
        return mValue;
    }

    /**
     * Converts the stored value into a ParameterValue. A ParameterValue is returned as is, and a
     * BigDecimal such as 2.5 becomes new ParameterValue(null, 2.5). Any other value, including
     * null before anything is chosen, throws IllegalArgumentException.
     */
    public ParameterValue getParameterValue() {
        if (mValue instanceof ParameterValue) {
            return (ParameterValue) mValue;
        }
        if (mValue instanceof BigDecimal) {
            return new ParameterValue(null, (BigDecimal) mValue);
        }
        throw new IllegalArgumentException();
    }
}
