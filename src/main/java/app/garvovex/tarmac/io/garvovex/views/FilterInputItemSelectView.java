/*
 * A filter input that lets the user pick one of a parameter's values from a single-choice dialog.
 * setParameter stores the parameter, builds mValues and their labels in setValues, and then
 * applies the default through loadDefaultValue. setSelectedPosition is where the selection
 * changes, and it reports the value only when the index actually differs.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.Parameter;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;

import java.util.ArrayList;
import java.util.List;

public class FilterInputItemSelectView<ValueType> extends BaseFilterInputView<ValueType> {
    private int mSelectedPosition = -1;
    private List<ValueType> mValues = new ArrayList<>();
    private CharSequence[] mStringValues;

    public FilterInputItemSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(List<ValueType> values) {
        this.mValues = new ArrayList<>();

        // When the parameter has no default, a null entry goes first and is labelled with the
        // "choose" string, so values [A, B] become [null, A, B] and the user can clear the choice.
        if (mParameter != null && mParameter.getDefaultValue() == null) {
            this.mValues.add(null);
        }
        this.mValues.addAll(values);

        mStringValues = new CharSequence[mValues.size()];
        int idx = 0;
        for (ValueType value : mValues) {
            mStringValues[idx] = value != null ? value.toString() : getContext().getString(R.string.choose);
            ++idx;
        }
    }

    @Override
    protected void openInputValue() {
        new AlertDialog.Builder(getContext()).
                setTitle(RestClientConstants.getNameForParameter(getContext(), mParameter.getParameter())).
                setSingleChoiceItems(mStringValues, mSelectedPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelectedPosition(which);
                        dialog.dismiss();
                    }
                }).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                show();
    }

    public void setSelectedPosition(int pos) {
        boolean positionChanged = pos != mSelectedPosition;
        mSelectedPosition = pos;
        // Index -1 stands for no choice and yields null; any other index must lie within mValues.
        ValueType valueAtPosition = mSelectedPosition == -1 ? null : mValues.get(mSelectedPosition);
        if (positionChanged){
            fireValueChanged(valueAtPosition);
        }
    }

    @Override
    public void loadDefaultValue() {
        //Select default option only if one is set
        if (mParameter.getDefaultValue() != null) {
            int idx = 0;

            for (ValueType value : mValues) {
                // The default is compared with each entry's getValue, so the cast requires entries
                // to be ParameterValue here; if none matches, the selection stays as it was.
                if (value != null && ((ParameterValue)value).getValue().equals(mParameter.getDefaultValue())) {
                    setSelectedPosition(idx);
                    break;
                }

                ++idx;
            }
        } else {
            // Index 0 is the null entry that setValues adds when the parameter has no default, so
            // the value reported is null.
            setSelectedPosition(0);
        }
    }

    @Override
    public void setParameter(Parameter parameter) {
        super.setParameter(parameter);
        setValues((List<ValueType>) parameter.getValues());
        loadDefaultValue();
    }
}
