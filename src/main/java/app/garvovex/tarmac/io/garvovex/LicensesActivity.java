/*
 * Shows the licenses text from a raw resource as HTML in a WebView, with JavaScript off and text
 * zoom at half size. Any error while reading or loading is caught and logged rather than thrown.
 */
package app.garvovex.tarmac.io.garvovex;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.tarmac.commons.ui.BaseActivityWithToolbar;
import io.tarmac.commons.utils.FileUtils;
import io.tarmac.commons.utils.LogUtil;

import java.io.InputStream;

public class LicensesActivity extends BaseActivityWithToolbar {
    public static final String TAG = LicensesActivity.class.getSimpleName();

    private WebView mLicensesContentWV;

    public LicensesActivity() {
        super(R.layout.activity_base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLicensesContentWV = findViewById(R.id.licensesContentWV);

        try {
            // Reads the whole resource into one string before any WebView setup, so a read failure
            // skips the load and leaves the view empty.
            InputStream inputStream = getResources().openRawResource(R.raw.licenses);
            String licensesText = FileUtils.convertStreamToString(inputStream);
            WebSettings webSettings = mLicensesContentWV.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webSettings.setTextZoom(50);
            // Both the base URL and the history URL are null, and the text is loaded as utf-8
            // HTML.
            mLicensesContentWV.loadDataWithBaseURL(null, licensesText, "text/html", "utf-8", null);
        } catch (Exception e) {
            LogUtil.e(TAG, "Error reading license info", e);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_licenses;
    }
}
