/*
 * Runs the nested Robolectric test class through JUnitCore from a plain main method, so the app
 * can be walked from its launcher and each screen printed without a test report. The single test
 * sets up Bluetooth and two devices and starts a backend server on the packaged data directory. It
 * then goes through the splash, the EULA, the main screen with its sync dialog and prompt, each
 * dashboard tile and finally the devices screen. Order matters: each Screens.follow call takes up
 * the screen that the step before it opened.
 */
package app.garvovex.tarmac.io.garvovex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.backend.BackendServer;

import app.garvovex.tarmac.io.garvovex.bluetooth.AndroidSystem;
import app.garvovex.tarmac.io.garvovex.bluetooth.CanNode;
import app.garvovex.tarmac.io.garvovex.bluetooth.Transducer;
import app.garvovex.tarmac.io.garvovex.domain.Product;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in Robolectric from its launcher, SplashScreen, goes through the screens as a
 * user would and prints what each shows. Not a test: it asserts nothing.
 */
public class Start {

    /**
     * Failures are printed with their stack traces, and the exit code is 0 only when the run
     * passed, so a script calling main can tell the outcome.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The runner supplies the simulated Android application that RuntimeEnvironment.getApplication
     * returns to the test.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() {
            // The service binding, the Bluetooth LE setup and both devices all come before the
            // first screen starts.
            AndroidSystem.bindRealService();
            AndroidSystem.bluetoothLe();
            new CanNode("00:11:22:33:44:01", "CanNode-17");
            new Transducer("00:11:22:33:44:02", "Sprayer TDW");
            // The returned server is kept only so it can be stopped at the end of the run.
            BackendServer server = Backend.start(BackendServer.DATA_DIR);
            Activity splash = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
            print(splash);
            // Advances the clock two seconds so the splash moves on; StartTest checks that the
            // splash has finished by then.
            Screens.later(2000);

            Activity eula = Screens.follow();
            print(eula);
            Screens.click(eula, R.id.acceptBTN);

            Activity main = Screens.follow();
            print(main);
            // Taken right after the main screen starts, the latest dialog is its sync progress
            // dialog, and the sync gets up to 30 seconds.
            Dialog progress = ShadowDialog.getLatestDialog();
            Screens.waitFor(() -> !progress.isShowing(), Duration.ofSeconds(30));
            // Counts the products in the default Realm to show how much the sync imported.
            System.out.println("== sync done: " + Realm.getDefaultInstance().where(Product.class).findAll().size() + " products");
            // Once the progress dialog has closed, the latest dialog is the prompt the main screen
            // shows after syncing, and its positive button opens the next screen.
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("== dialog: " + ((TextView) prompt.findViewById(android.R.id.message)).getText());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            print(Screens.follow());
            // Clicks each tile on the same main activity; the proStopE screen is not printed
            // inside the loop because it is followed just after it.
            for (int tile : new int[]{R.id.selectNozzleByBTN, R.id.systemConfiguration, R.id.helpAndSupport, R.id.proStopE}) {
                Screens.click(main, tile);
                if (tile != R.id.proStopE) {
                    print(Screens.follow());
                }
            }

            // The devices screen: the user allows the location prompt and switches remote on.
            Activity devices = Screens.follow();
            print(devices);
            // Grants what the devices screen requested before the toggle is tapped.
            AndroidSystem.allowRequestedPermissions(devices);
            Screens.tap(devices.findViewById(R.id.devicesToggleTG));
            // Eleven seconds of clock pass before the screen is printed again, so the second print
            // shows what switching remote on changed.
            Screens.later(11000);
            print(devices);
            server.stop();
        }

        /**
         * Prints one line per screen: the activity's simple class name, then the text
         * Screens.shown collects from it.
         */
        private static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + Screens.shown(activity));
        }
    }
}
