/*
 * Checks the first screens of the app with no active network, so MainActivity has nothing to sync.
 * startSplash opens SplashScreen, checks its version label and that nothing starts before two
 * seconds of clock pass, then returns the activity the splash started. One test accepts the EULA,
 * opens every dashboard tile and shows that a later start skips the EULA. The other test declines
 * the EULA and shows that it appears again.
 */
package app.garvovex.tarmac.io.garvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.bluetooth.AndroidSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1 start, J2 the EULA in accept mode and J3 the dashboard, offline (no sync).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, used for the connectivity service and as the context of every
     * intent.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A null active network makes the app see itself offline in each test.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AndroidSystem.bindRealService();
    }

    /**
     * Returns the activity the splash hands over to, which is EULAActivity or MainActivity
     * depending on whether the EULA was accepted earlier in the test.
     */
    private Activity startSplash() {
        SplashScreen splash = Screens.start(new Intent(mApp, SplashScreen.class));
        assertEquals("v3.1.16", ((TextView) splash.findViewById(R.id.appVersionNameTV)).getText().toString());
        // Nothing may start before the clock moves, so the splash waits on time rather than moving
        // on at once.
        assertNull(Screens.nextStarted());
        Screens.later(2000);
        assertTrue(splash.isFinishing());
        return Screens.follow();
    }

    @Test
    public void firstRunShowsEulaAcceptOpensDashboardWhoseTilesOpenTheirScreens() {
        Activity eula = startSplash();
        assertEquals(EULAActivity.class, eula.getClass());
        WebView content = eula.findViewById(R.id.contentWV);
        // The agreement is loaded through loadDataWithBaseURL, which the WebView shadow records so
        // the test can check its text.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("End-User Licence Agreement"));

        Screens.click(eula, R.id.acceptBTN);
        assertTrue(eula.isFinishing());
        Activity main = Screens.follow();
        assertEquals(MainActivity.class, main.getClass());

        // Tiles and expected screens pair by index, so the two arrays must stay in the same order.
        int[] tiles = {R.id.selectNozzleByBTN, R.id.systemConfiguration, R.id.proStopE, R.id.helpAndSupport};
        Class<?>[] screens = {SelectByActivity.class, PreferencesActivity.class, DevicesActivity.class, ContactUsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            Screens.click(main, tiles[i]);
            assertEquals(screens[i], Screens.follow().getClass());
        }
        // DevicesActivity asks for the location permission.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.nextStarted().getAction());

        // A second start after accepting goes straight to MainActivity, so the acceptance outlives
        // the first run of the screens.
        assertEquals(MainActivity.class, startSplash().getClass());
    }

    @Test
    public void declineClosesTheEulaAndTheNextStartShowsItAgain() {
        Activity eula = startSplash();
        // Declining finishes the EULA without starting any screen, and the next start shows the
        // EULA again.
        Screens.click(eula, R.id.declineBTN);
        assertTrue(eula.isFinishing());
        assertNull(Screens.nextStarted());

        assertEquals(EULAActivity.class, startSplash().getClass());
    }
}
