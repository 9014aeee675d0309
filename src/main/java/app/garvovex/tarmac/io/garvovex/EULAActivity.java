/*
 * Shows the EULA, read as HTML from a raw resource, in a WebView, either read-only or with accept
 * and decline buttons. The viewOnly extra set by createIntent hides the buttons and turns on the
 * base class back button. Accepting records acceptance in preferences, opens MainActivity and
 * finishes; declining only finishes.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;

import io.tarmac.commons.ui.BaseActivityWithToolbar;
import io.tarmac.commons.utils.FileUtils;
import io.tarmac.commons.utils.LogUtil;

import java.io.InputStream;

public class EULAActivity extends BaseActivityWithToolbar {

    public static final String TAG = EULAActivity.class.getSimpleName();

    private static final String EXTRA_VIEW_ONLY = "viewOnly";
    private WebView mContentWV;
    private Button mAcceptBTN, mDeclineBTN;
    private LinearLayout mButtonsContainerLL;
    private AppPreferenceManager mAppPreference;

    public EULAActivity() {
        super(R.layout.activity_base);
    }

    /**
     * viewOnly true opens a read-only copy with a back button and no accept or decline buttons.
     */
    public static Intent createIntent(Context context, boolean viewOnly) {
        Intent intent = new Intent(context, EULAActivity.class);
        intent.putExtra(EXTRA_VIEW_ONLY, viewOnly);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentWV = findViewById(R.id.contentWV);
        mDeclineBTN = findViewById(R.id.declineBTN);
        mAcceptBTN = findViewById(R.id.acceptBTN);
        mButtonsContainerLL = findViewById(R.id.buttonsContainerLL);

        mAppPreference = new AppPreferenceManager(this);

        try {

            // If reading or loading fails, the error is logged and the WebView stays empty, while
            // the buttons still work.
            InputStream inputStream = getResources().openRawResource(R.raw.eula);

            String content = FileUtils.convertStreamToString(inputStream);

            WebSettings settings = mContentWV.getSettings();
            // The page runs with JavaScript disabled and text zoom fixed at 100 percent.
            settings.setJavaScriptEnabled(false);
            settings.setTextZoom(100);

            // The HTML is loaded with UTF-8, a null base URL and no history URL.
            mContentWV.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        } catch (Exception e) {
            LogUtil.e(TAG, "Error reading license info", e);
        }

        mDeclineBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAcceptBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is saved before MainActivity is started.
                mAppPreference.setEulaAccepted();
                startActivity(MainActivity.createIntent(EULAActivity.this, false));
                finish();
            }
        });

        mButtonsContainerLL.setVisibility(isShowOnly() ? View.GONE : View.VISIBLE);

    }

    /**
     * A missing extra reads as false, which shows the buttons and hides the back button.
     */
    private boolean isShowOnly() {
        return getIntent().getBooleanExtra(EXTRA_VIEW_ONLY, false);
    }

    @Override
    protected boolean isShowBackButton() {
        return isShowOnly();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_eula;
    }
}
