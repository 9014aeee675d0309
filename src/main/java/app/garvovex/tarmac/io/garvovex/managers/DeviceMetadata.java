package app.garvovex.tarmac.io.garvovex.managers;

import app.garvovex.tarmac.io.garvovex.domain.DeviceType;

/**
 * What the app remembers about one device between runs, keyed by its address. Stored as JSON by
 * AppPreferenceManager.
 */
public class DeviceMetadata {

    private String address;
    /**
     * Null until a type other than Unknown has been found.
     */
    private DeviceType knownType;
    private String customName;
    /**
     * Saved once the node has accepted it; null when none is saved.
     */
    private String canNodePassword;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public DeviceType getKnownType() {
        return knownType;
    }

    public void setKnownType(DeviceType knownType) {
        this.knownType = knownType;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getCanNodePassword() {
        return canNodePassword;
    }

    public void setCanNodePassword(String canNodePassword) {
        this.canNodePassword = canNodePassword;
    }
}
