/*
 * A filter input that asks for a decimal number in an alert dialog titled with the parameter's
 * name and unit. openInputValue builds the dialog and keeps the field and the dialog in fields;
 * the keyboard action and the OK button both pass the text through readValueFromEditText, which
 * reports a BigDecimal or null through fireValueChanged. The default value reported by
 * loadDefaultValue is null.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;

import java.math.BigDecimal;

public class FilterInputDecimalView extends BaseFilterInputView<BigDecimal> {

    //UI References
    private AlertDialog mAlertDialog;
    private EditText mDecimalET;

    public FilterInputDecimalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void openInputValue() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The title reads "name (unit)", e.g. name "Speed" and unit "km/h" give "Speed (km/h)".
        builder.setTitle(String.format("%s (%s)", RestClientConstants.getNameForParameter(getContext(), getParameter().getParameter()), RestClientConstants.getUnitLabelForParameter(getContext(), getParameter().getParameter())));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_decimal_input, null);

        mDecimalET = view.findViewById(R.id.decimalET);
        // The keyboard action reads the field and dismisses the dialog itself, since only button
        // presses close it automatically.
        mDecimalET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                readValueFromEditText();

                if(mAlertDialog != null){
                    mAlertDialog.dismiss();
                }

                return true;
            }
        });

        builder.setView(view);

        builder.setPositiveButton(getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        readValueFromEditText();
                    }
                });

        builder.setNegativeButton(getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mAlertDialog.show();
    }

    private void readValueFromEditText() {
        String value = mDecimalET.getText().toString();
        // Empty text clears the filter with null; other text goes through the BigDecimal
        // constructor, so "2.50" keeps its scale of 2 and "1e3" is accepted, while "1,5" throws
        // NumberFormatException, which only shows a toast and reports nothing.
        if (value.equals("")) {
            fireValueChanged(null);
        } else {
            try {
                fireValueChanged(new BigDecimal(value));
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), R.string.dialog_invalid_format, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void loadDefaultValue() {
        fireValueChanged(null);
    }
}
