/*
 * Lets a preference be set by choosing one item from a list shown as a single-choice dialog. The
 * list comes from setValues, and a choice from the dialog, setSelectedPosition or setSelectedValue
 * all store the index and pass the matching value to fireValueChanged.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.R;

import java.util.ArrayList;
import java.util.List;

public class PreferenceSelectItemInputView<ValueType> extends BasePreferenceInputView<ValueType> {
    private List<? extends ValueType> mValues = new ArrayList<>();
    /**
     * Index into mValues; -1 means no choice and makes the dialog open with no row checked. It is
     * kept as an index, so replacing the list leaves it pointing into the new list.
     */
    private int mSelectedPosition = -1;

    public PreferenceSelectItemInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void openValueInput() {
        // Each value must be non-null, since its toString text becomes a dialog row; an empty list
        // gives a dialog with no rows.
        CharSequence[] items = new CharSequence[mValues.size()];
        for (int i = 0; i < mValues.size(); i++) {
            items[i] = mValues.get(i).toString();
        }

        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, mSelectedPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelectedPosition(which);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void setValues(List<? extends ValueType> values) {
        mValues = values;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Notifies only when the index changes, so picking the checked row again sends nothing; -1
        // sends null.
        boolean valueChanged = selectedPosition != mSelectedPosition;
        if(valueChanged) {
            mSelectedPosition = selectedPosition;
            fireValueChanged(selectedPosition == -1 ? null : mValues.get(mSelectedPosition));
        }
    }

    /**
     * Values not in the list (indexOf returns -1) are ignored. The explicit fire notifies once,
     * even when the value is already selected.
     */
    public void setSelectedValue(ValueType value) {
        // indexOf compares with equals, so the first equal element in the list is the one
        // selected.
        int position = mValues.indexOf(value);
        if(position >= 0) {
            mSelectedPosition = position;
            fireValueChanged(mValues.get(position));
        }
    }
}
