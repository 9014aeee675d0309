/*
 * Shows a splash layout with the app version. After 2000 ms it closes itself and opens the main
 * screen if the EULA was accepted, or the EULA screen if not.
 */
package app.garvovex.tarmac.io.garvovex;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;

public class SplashScreen extends AppCompatActivity {
    private AppPreferenceManager mAppPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mAppPreference = new AppPreferenceManager(SplashScreen.this);
        // A Handler built without a looper posts to the thread that runs onCreate, which here is
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing first keeps the splash out of the back stack, so pressing back on the
                // next screen does not return here.
                finish();
                if(mAppPreference.isEulaAccepted()){
                    startActivity(MainActivity.createIntent(SplashScreen.this, false));
                }else {
                    startActivity(EULAActivity.createIntent(SplashScreen.this, false));
                }
            }
        }, 2000);
        ((TextView)findViewById(R.id.appVersionNameTV)).setText(BuildConfig.VERSION_NAME);
    }
}
