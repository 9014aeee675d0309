/*
 * Home screen that starts a DownloadTask when opened normally with a network connection, telling
 * it whether the preferences tooltip still needs showing. Opening it with the from-transducer
 * extra set to true skips the download. It hides its action bar, sends the contact and settings
 * menu items to their screens, and offers showPreferencesDialog, which leads to
 * PreferencesActivity.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.tasks.DownloadTask;

import io.tarmac.commons.ui.BaseActivityWithToolbar;

public class MainActivity extends BaseActivityWithToolbar{
    private static final String EXTRA_FROM_TRANSDUCER = "fromTransducerScreen";

    private boolean mFromTransducer;
    private AppPreferenceManager mAppPreferences;

    /**
     * The flag is read once in onCreate; true skips the startup download.
     */
    public static Intent createIntent(Context context, boolean comingFromTransducer) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_FROM_TRANSDUCER, comingFromTransducer);
        return intent;
    }

    public MainActivity() {
        super(R.layout.activity_base);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras; onCreate has
        // already run, so this does not repeat the download check.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppPreferences = new AppPreferenceManager(this);
        mFromTransducer = getIntent().getBooleanExtra(EXTRA_FROM_TRANSDUCER, false);

        // Downloads only when not coming back from the transducer screen and a network is active
        // or connecting.
        if (!mFromTransducer && isConnected()) {
            // True until PreferencesActivity records the preferences tooltip as shown.
            boolean showTooltip = !mAppPreferences.isTooltipAlreadyShown(AppPreferenceManager.Tooltip.PREFERENCES);
            new DownloadTask(this, showTooltip).execute();
        }

        //We don't have the title bar on this screen
        getSupportActionBar().hide();

        // Hack to remove the shadow under the toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from Lollipop on, hence the version check.
            findViewById(R.id.appbar).setElevation(0);
        }
    }

    public void showPreferencesDialog() {
        if (this.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(this)
            .setTitle(R.string.title_activity_preferences)
            .setMessage(R.string.main_first_run_preferences)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Dismisses the dialog first, then opens the preferences screen.
                    startActivity(new Intent(MainActivity.this, PreferencesActivity.class));
                }
            }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here; any other item goes to the base class.
        int id = item.getItemId();

        if (id == R.id.action_contact_us) {
            startActivity(new Intent(this, ContactUsActivity.class));
            return true;
        }
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Counts a connecting network as connected, so the download may start before the link is
        // fully up.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_main;
    }
}
