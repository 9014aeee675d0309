package app.garvovex.tarmac.io.garvovex.domain;

import app.garvovex.tarmac.io.garvovex.services.SprayDeviceMgt;

/**
 * A Bluetooth device found by the scan. The id is its address; the manager is set once the type
 * is known.
 */
public class SprayDevice {

    private String id;
    private String name;
    private String info;
    private String customName;
    private DeviceType type;
    private SprayDeviceMgt sprayDeviceMgt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The name the user gave the device, or null.
     */
    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public SprayDeviceMgt getSprayDeviceMgt() {
        return sprayDeviceMgt;
    }

    public void setSprayDeviceMgt(SprayDeviceMgt sprayDeviceMgt) {
        this.sprayDeviceMgt = sprayDeviceMgt;
    }

    /**
     * False while there is no manager.
     */
    public boolean isConnected() {
        return sprayDeviceMgt != null && sprayDeviceMgt.getState() == SprayDeviceMgt.State.Connected;
    }
}
