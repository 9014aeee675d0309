/*
 * Lets a preference holding an integer be edited in a dialog with one text field. openValueInput
 * builds and shows the dialog, and the OK button and the keyboard action both run
 * readValueFromEditText, which parses the text and hands the number to fireValueChanged. Each
 * opening builds a new dialog and replaces both fields.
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

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.R;

public class PreferenceIntegerInputView extends BasePreferenceInputView<Integer> {
    private EditText mIntegerET;
    /**
     * Kept so the keyboard action listener, which has no reference to the dialog, can close it.
     */
    private AlertDialog mAlertDialog;

    public PreferenceIntegerInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void openValueInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mPreferenceName);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_integer_input, null);
        mIntegerET = dialogView.findViewById(R.id.integerET);

        mIntegerET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                readValueFromEditText();
                // The listener is attached before the dialog exists; the check covers that gap,
                // since mAlertDialog is only set once create returns.
                if(mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                return true;
            }
        });

        builder.setView(dialogView);

        builder.setPositiveButton(getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        readValueFromEditText();
                    }
                });

        builder.setNegativeButton(getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        mAlertDialog = builder.create();
        // Asks for the soft keyboard to show as soon as the dialog opens, so typing can start at
        // once.
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mAlertDialog.show();
    }

    private void readValueFromEditText() {
        try {
            // Text that is not an int is dropped silently and the dialog still closes: empty text,
            // "12a" or "3000000000" (above Integer.MAX_VALUE, 2147483647) all throw
            // NumberFormatException and nothing is passed on.
            fireValueChanged(Integer.parseInt(mIntegerET.getText().toString()));
        } catch (NumberFormatException e) {}
    }
}
