/*
 * Contact screen with four rows for email, phone, Twitter, and website. Tapping a row passes that
 * row's string resource value to the matching AppUtil helper. The email helper also receives a
 * subject string.
 */
package app.garvovex.tarmac.io.garvovex;

import android.os.Bundle;
import android.view.View;

import app.garvovex.tarmac.io.garvovex.views.ContactUsFieldView;

import io.tarmac.commons.ui.BaseActivityWithToolbar;
import io.tarmac.commons.utils.AppUtil;

public class ContactUsActivity extends BaseActivityWithToolbar {

    private ContactUsFieldView mEmailFV;
    private ContactUsFieldView mPhoneFV;
    private ContactUsFieldView mTwitterFV;
    private ContactUsFieldView mWebsiteFV;

    public ContactUsActivity() {
        // The base class receives the shared activity_base layout, and getContentLayoutId supplies
        // this screen's own content layout.
        super(R.layout.activity_base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEmailFV = findViewById(R.id.emailFV);
        mPhoneFV = findViewById(R.id.phoneFV);
        mTwitterFV = findViewById(R.id.twitterFV);
        mWebsiteFV = findViewById(R.id.websiteFV);

        mEmailFV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEmail();
            }
        });

        mPhoneFV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhone();
            }
        });

        mTwitterFV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTwitter();
            }
        });

        mWebsiteFV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite();
            }
        });
    }

    private void openWebsite() {
        AppUtil.openWebsite(this, getString(R.string.contact_us_website_value));
    }

    private void openTwitter() {
        AppUtil.openTwitter(this, getString(R.string.contact_us_twitter_value));
    }

    private void openPhone() {
        AppUtil.openPhone(this, getString(R.string.contact_us_call_us_value));
    }

    private void openEmail()  {
        AppUtil.openEmail(this, getString(R.string.contact_us_email_us_value), getString(R.string.email_subject));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_contact_us;
    }
}
