/*
 * Shows an alert dialog with one text field and reports what the user typed to an
 * IntegerValueListener. createDialog builds and shows the dialog and keeps the field and the
 * dialog in fields, which the keyboard action and the OK button both use to read the text through
 * readValueFromEditText. The Cancel button calls onCancel instead.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.R;

public class DialogIntegerHelper {

    /**
     * Receives the outcome: onValueEntered gets the raw text, or null when the field is empty, and
     * onCancel runs after the Cancel button.
     */
    public interface IntegerValueListener {
        public void onValueEntered(String value);
        public void onCancel();
    }

    private EditText mIntegerET;
    private Context mContext;
    private IntegerValueListener mListener;
    private AlertDialog mPasswordDialog;

    public DialogIntegerHelper(Context context, IntegerValueListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void createDialog(String dialogTitle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(dialogTitle);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_integer_input, null);

        mIntegerET = view.findViewById(R.id.integerET);
        // The keyboard action key reads the value and closes the dialog itself, because only the
        // dialog's buttons dismiss it automatically; returning true marks the action as handled.
        mIntegerET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                readValueFromEditText();

                if (mPasswordDialog != null) {
                    mPasswordDialog.dismiss();
                }

                return true;
            }
        });

        builder.setView(view);

        builder.setPositiveButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        readValueFromEditText();
                    }
                });

        builder.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        mListener.onCancel();
                    }
                });

        mPasswordDialog = builder.create();
        // Asks for the soft keyboard to open with the dialog so typing can start at once; this
        // runs after create, which supplies the window.
        mPasswordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mPasswordDialog.show();
    }

    private void readValueFromEditText() {
        String value = mIntegerET.getText().toString();
        // Empty text is reported as null rather than "", so a listener can tell no input from a
        // value; nothing here checks that the text is numeric.
        if (value.equals("")) {
            fireValueChanged(null);
        } else {
            fireValueChanged(value);
        }
    }

    protected void fireValueChanged(String value){
        if(mListener != null) mListener.onValueEntered(value);
    }
}
