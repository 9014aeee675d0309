// Stand-in for the CAN node, a BLE peripheral known by its advertised name, with a serial service
// (6e400001-…): the app writes each command to RX (6e400002) and, once the app has written TX's
// client configuration descriptor (0x2902), the node answers it with one notification on TX
// (6e400003) holding the whole reply. The replies, as CanNodeImpl and its callers read them:
//   ID         the node id, shown whole
//   GV 32      "GV <16 hex digits>": two bits a nozzle, nozzle 0 lowest (0 closed, 1 open, 3 absent)
//   GV n       "GV n <state of nozzle n>"
//   OV n, CV n opens or closes nozzle n (an absent one stays absent); echoes the command
//   GA         "GA <segment 1 address>", in decimal
//   SA n       sets the segment 1 address; echoes the command
//   PW p       "PW OK" and unlocked when p is the password, else "Enter Password"
// While locked it answers every other command with "Enter Password". say(line) sends a line of the
// node's own, unasked.
package app.garvovex.tarmac.io.garvovex.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class CanNode extends Peripheral {

    private static final int ABSENT = 3;

    private final BluetoothGattCharacteristic mRx;
    private final BluetoothGattCharacteristic mTx;
    private final BluetoothGattDescriptor mTxConfig;
    private final int[] mNozzles = new int[32];
    private final String mId = "4711";
    private int mSegment1Address = 1;
    private String mPassword;
    private boolean mLocked;
    private boolean mAnswering = true;

    public CanNode(String address, String name) {
        super(address, name);
        BluetoothGattService serial = addService("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        mRx = addCharacteristic(serial, "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        mTx = addCharacteristic(serial, "6e400003-b5a3-f393-e0a9-e50e24dcca9e", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        mTxConfig = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        mTx.addDescriptor(mTxConfig);
    }

    /** Locks the node with the password. */
    public synchronized void lock(String password) {
        mPassword = password;
        mLocked = true;
    }

    /** No valve is fitted at these nozzles. */
    public synchronized void absent(int... nozzles) {
        for (int nozzle : nozzles) {
            mNozzles[nozzle] = ABSENT;
        }
    }

    /** These valves are opened at the node itself, by the sprayer's own controls. */
    public synchronized void open(int... nozzles) {
        for (int nozzle : nozzles) {
            mNozzles[nozzle] = 1;
        }
    }

    /** From now on the node takes no command and answers none. */
    public synchronized void stopAnswering() {
        mAnswering = false;
    }

    /** The node sends a line of its own, as one notification on TX. */
    public synchronized void say(String line) {
        notify(mTx, line.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected synchronized void written(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic != mRx || !mAnswering
                || !Arrays.equals(mTxConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        notify(mTx, answer(new String(value, StandardCharsets.UTF_8).split(" ")).getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String[] command) {
        if (command[0].equals("PW")) {
            mLocked = mPassword != null && !command[1].equals(mPassword);
            return mLocked ? "Enter Password" : "PW OK";
        }
        if (mLocked) {
            return "Enter Password";
        }
        switch (command[0]) {
            case "ID":
                return mId;
            case "GV":
                int nozzle = Integer.parseInt(command[1]);
                if (nozzle < 32) {
                    return "GV " + nozzle + " " + mNozzles[nozzle];
                }
                long states = 0;
                for (int i = 0; i < 32; i++) {
                    states |= (long) mNozzles[i] << (2 * i);
                }
                return String.format("GV %016X", states);
            case "OV":
            case "CV":
                int n = Integer.parseInt(command[1]);
                if (mNozzles[n] != ABSENT) {
                    mNozzles[n] = command[0].equals("OV") ? 1 : 0;
                }
                return String.join(" ", command);
            case "GA":
                return "GA " + mSegment1Address;
            case "SA":
                mSegment1Address = Integer.parseInt(command[1]);
                return String.join(" ", command);
            default:
                return "Unknown command";
        }
    }
}
