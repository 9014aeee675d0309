/*
 * Lets a text preference be edited in a dialog with one text field, prefilled with the current
 * value. The OK button and the keyboard action both run readValueFromEditText, which passes the
 * field's text to fireValueChanged; Cancel leaves the value alone. Each opening builds a new
 * dialog and replaces both fields.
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

public class PreferenceStringInputView extends BasePreferenceInputView<String> {
    private EditText mTextET;
    private AlertDialog mAlertDialog;

    public PreferenceStringInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void openValueInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mPreferenceName);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_string_input, null);
        mTextET = dialogView.findViewById(R.id.textET);
        // Prefilled with the value from the base class and fully selected on focus, so typing
        // replaces the old text in one go.
        mTextET.setText(getValue());
        mTextET.setSelectAllOnFocus(true);
        mTextET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                readValueFromEditText();
                // Covers the gap before create returns; once shown, the keyboard action closes the
                // dialog after saving, just as OK does.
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
        // The window is only available after create, and this setting makes the keyboard appear
        // when the dialog opens.
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mAlertDialog.show();
    }

    private void readValueFromEditText() {
        // Any text, including an empty string, is passed on unchanged; nothing is trimmed or
        // checked.
        fireValueChanged(mTextET.getText().toString());
    }
}
