// Stand-in for the part of Android's system that Robolectric leaves out for the app's devices
// screens: binding the app's real DeviceConnectionService.
package app.garvovex.tarmac.io.garvovex.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class AndroidSystem {

    private AndroidSystem() {
    }

    /** Creates the real service and hands its binder to every bindService call for it. */
    public static DeviceConnectionService bindRealService() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceConnectionService service = Robolectric.buildService(DeviceConnectionService.class).create().get();
        Intent intent = new Intent(app, DeviceConnectionService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DeviceConnectionService.class), service.onBind(intent));
        return service;
    }
}
