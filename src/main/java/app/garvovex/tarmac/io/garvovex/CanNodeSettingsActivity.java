/*
 * Settings screen for a CAN node: it shows the custom name, the segment 1 address, a derived
 * segment 2 address, and the node id. The name is saved only on the phone, both in preferences and
 * on the device object. The segment 1 address is written to the node through CanNodeMgt, and
 * segment 2 is always displayed as segment 1 plus one. Data is loaded when the serial channel is
 * ready, either right after binding or when the base class reports readiness.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.DeviceMetadata;
import app.garvovex.tarmac.io.garvovex.services.CanNodeMgt;
import app.garvovex.tarmac.io.garvovex.services.ResponseListener;
import app.garvovex.tarmac.io.garvovex.views.BasePreferenceInputView;
import app.garvovex.tarmac.io.garvovex.views.PreferenceIntegerInputView;
import app.garvovex.tarmac.io.garvovex.views.PreferenceStringInputView;

public class CanNodeSettingsActivity extends DeviceAwareActivity {

    private CanNodeMgt mCanNodeMgt;

    private PreferenceStringInputView mCanNodeNamePIV;
    private PreferenceStringInputView mFirmwareVersionPIV;
    private PreferenceIntegerInputView mSegment1AddressPIV;
    private PreferenceIntegerInputView mSegment2AddressPIV;

    private AppPreferenceManager mAppPreferences;

    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, CanNodeSettingsActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mCanNodeNamePIV = findViewById(R.id.canNodeNamePIV);
        mSegment1AddressPIV = findViewById(R.id.segment1AddressPIV);
        mSegment2AddressPIV = findViewById(R.id.segment2AddressPIV);
        mFirmwareVersionPIV = findViewById(R.id.firmwareVersionPIV);

        // Both fields are display-only: segment 2 follows segment 1, and the id comes from the
        // node.
        mSegment2AddressPIV.setEnabled(false);
        mFirmwareVersionPIV.setEnabled(false);

        mCanNodeNamePIV.setListener(new BasePreferenceInputView.PreferenceInputListener<String>() {
            @Override
            public void valueSelected(String name) {
                saveDeviceName(name);
            }
        });
        
        mSegment1AddressPIV.setListener(new BasePreferenceInputView.PreferenceInputListener<Integer>() {
            @Override
            public void valueSelected(Integer segment1Address) {
                saveAddress(segment1Address);
            }
        });

        mAppPreferences = new AppPreferenceManager(this);
    }

    /**
     * The name is written to stored metadata and also set on the in-memory device, so both hold
     * the same value without a reload.
     */
    private void saveDeviceName(String name) {
        DeviceMetadata deviceMetadata = mAppPreferences.getDeviceMetadata(mSprayDevice.getId());
        deviceMetadata.setCustomName(name);
        mAppPreferences.saveDeviceMetadata(deviceMetadata);
        mSprayDevice.setCustomName(name);
    }

    private void saveAddress(Integer segment1Address) {

        showLoadingLayer();

        // The derived address is updated before the node confirms the write. For example, entering
        // 10 shows 11 for segment 2 right away.
        mSegment2AddressPIV.setValue(segment1Address + 1);

        mCanNodeMgt.setSegment1Address(segment1Address, new ResponseListener<Void>() {
            @Override
            public void onResponse(Void v) {
                // The loading layer stays up until the node acknowledges the write, which blocks
                // further input meanwhile.
                hideLoadingLayer();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_cannode_settings;
    }

    @Override
    protected void onDeviceServiceBound() {
        mCanNodeMgt = (CanNodeMgt) mSprayDevice.getSprayDeviceMgt();

        if (mCanNodeMgt.isSerialChannelReady()) {
            onSerialChannelReady();
        }
    }

    @Override
    protected void onSerialChannelReady() {
        loadData();
    }

    private void loadData() {

        showLoadingLayer();

        mCanNodeNamePIV.setValue(mSprayDevice.getCustomName());

        // The two requests are sent back to back. Only the address response hides the loading
        // layer, and the id fills in whenever its own response arrives.
        mCanNodeMgt.getSegment1Address(new ResponseListener<Integer>() {
            @Override
            public void onResponse(Integer segment1Address) {
                mSegment1AddressPIV.setValue(segment1Address);
                mSegment2AddressPIV.setValue(segment1Address + 1);
                hideLoadingLayer();
            }
        });

        mCanNodeMgt.getCanNodeId(new ResponseListener<String>() {
            @Override
            public void onResponse(String id) {
                // The field labelled firmware version shows the string returned by getCanNodeId.
                mFirmwareVersionPIV.setValue(id);
            }
        });
    }

}
