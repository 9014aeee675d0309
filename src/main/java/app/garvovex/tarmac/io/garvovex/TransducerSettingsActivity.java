/*
 * Lets the user rename the bound device. When the device service binds, or the serial channel
 * becomes ready, the name field is filled from the device's custom name. A value picked in the
 * field is written into the stored device metadata and also set on the in-memory device object.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DeviceMetadata;
import app.garvovex.tarmac.io.garvovex.views.BasePreferenceInputView;
import app.garvovex.tarmac.io.garvovex.views.PreferenceStringInputView;

public class TransducerSettingsActivity extends DeviceAwareActivity {
    private AppPreferenceManager mAppPreferences;

    private PreferenceStringInputView mTransducerNamePIV;

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_transducer_settings;
    }

    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, TransducerSettingsActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTransducerNamePIV = findViewById(R.id.transducerNamePIV);
        mTransducerNamePIV.setListener(new BasePreferenceInputView.PreferenceInputListener<String>() {
            @Override
            public void valueSelected(String value) {
                saveDeviceName(value);
            }
        });

        mAppPreferences = new AppPreferenceManager(this);
    }

    @Override
    protected void onDeviceServiceBound() {
        loadData();
    }

    /**
     * Loads the stored metadata for this device id, updates and saves it so the name persists,
     * then sets the same name on the live device object. This method uses mSprayDevice, so it
     * relies on a bound device.
     */
    private void saveDeviceName(String name) {
        DeviceMetadata deviceMetadata = mAppPreferences.getDeviceMetadata(mSprayDevice.getId());
        deviceMetadata.setCustomName(name);

        mAppPreferences.saveDeviceMetadata(deviceMetadata);

        mSprayDevice.setCustomName(name);
    }

    /**
     * Refreshes the field from the device's custom name when the serial channel becomes ready, as
     * well as on bind.
     */
    @Override
    protected void onSerialChannelReady() {
        loadData();
    }

    private void loadData() {
        mTransducerNamePIV.setValue(mSprayDevice.getCustomName());
    }
}
