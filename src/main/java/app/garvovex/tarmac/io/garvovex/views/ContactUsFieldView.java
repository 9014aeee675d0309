/*
 * Inflates a fixed row layout into this LinearLayout and fills its name text, value text and icon
 * from attributes given where the view is declared in XML. Registering a click listener spreads it
 * over the row and its three children, so a tap anywhere on the row reaches the same handler.
 */
package app.garvovex.tarmac.io.garvovex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.R;

public class ContactUsFieldView extends LinearLayout {

    private final TextView mTextFieldNameTV;
    private final TextView mTextFieldValueTV;
    private final ImageView mTextFieldIconIV;

    public ContactUsFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_contact_us_field, this, true);
        mTextFieldNameTV = findViewById(R.id.textFieldNameTV);
        mTextFieldValueTV = findViewById(R.id.textFieldValueTV);
        mTextFieldIconIV = findViewById(R.id.textFieldIconIV);

        // An attribute left out comes back as null, which leaves that text empty or that icon
        // blank; the typed array is recycled as soon as all three are read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContactUsFieldView, 0, 0);
        mTextFieldNameTV.setText(a.getString(R.styleable.ContactUsFieldView_fieldName));
        mTextFieldValueTV.setText(a.getString(R.styleable.ContactUsFieldView_fieldValue));
        mTextFieldIconIV.setImageDrawable(a.getDrawable(R.styleable.ContactUsFieldView_fieldIcon));
        a.recycle();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // Setting the same listener on each child also makes it clickable, so a tap on the icon,
        // the value or the name calls l just as a tap on the row does.
        mTextFieldIconIV.setOnClickListener(l);
        mTextFieldValueTV.setOnClickListener(l);
        mTextFieldNameTV.setOnClickListener(l);
    }
}
