// Stand-in for the part of Android's system that Robolectric leaves out for the app's devices
// screens: a phone with Bluetooth LE and its radio on, the permission prompt that the user allows,
// and the app's real DeviceConnectionService, which bindService binds and startService starts.
package app.garvovex.tarmac.io.garvovex.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.garvovex.tarmac.io.garvovex.services.DeviceConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

public final class AndroidSystem {

    private static DeviceConnectionService sService;
    private static int sStartId;

    private AndroidSystem() {
    }

    /** Creates the real service and hands its binder to every bindService call for it. */
    public static DeviceConnectionService bindRealService() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceConnectionService service = Robolectric.buildService(DeviceConnectionService.class).create().get();
        Intent intent = new Intent(app, DeviceConnectionService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DeviceConnectionService.class), service.onBind(intent));
        sService = service;
        return service;
    }

    /** The phone has Bluetooth LE, with its radio on. */
    public static BluetoothAdapter bluetoothLe() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The user allows the permissions that the activity asked for last. */
    public static void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // All zeros: PERMISSION_GRANTED for each.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /**
     * Robolectric's ContextImpl, whose startService also delivers the start to the real service,
     * later on the main looper, as Android does. Named in robolectric.properties.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ServiceStarts extends ShadowContextImpl {

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            DeviceConnectionService service = sService;
            if (service != null && name.getClassName().equals(DeviceConnectionService.class.getName())) {
                new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, ++sStartId));
            }
            return name;
        }
    }
}
