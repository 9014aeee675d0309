package app.garvovex.tarmac.io.garvovex.services;

/**
 * Per-device controller that DeviceConnectionService creates once the device type is known.
 */
public interface SprayDeviceMgt {
    /**
     * Connects to device
     * @return If connection was successfully started
     */
    boolean connect();

    /**
     * Disconnects from device
     */
    void disconnect();

    /**
     * Getter for connection state
     * @return
     */
    State getState();

    enum State {
        Disconnected, Connecting, Connected
    }
}
