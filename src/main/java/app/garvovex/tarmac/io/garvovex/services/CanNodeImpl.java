/*
 * Turns CanNodeMgt calls into short text commands ("ID", "GV n", "OV n", "CV n", "GA", "SA n", "PW
 * ...") sent over the serial channel of the base class. It parses each text reply into the value
 * handed to the caller's listener. Every method except enterPassword uses
 * CanNodeCommandListenerWrapper, which decodes the reply as UTF-8. That wrapper turns an "Enter
 * Password" reply into a CAN_NODE_NEEDS_PASSWORD broadcast instead of calling the listener.
 * getStatusForAll decodes a hex dump of 32 two-bit nozzle states into two segments of 16.
 */
package app.garvovex.tarmac.io.garvovex.services;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.garvovex.tarmac.io.garvovex.domain.CanNodeInfo;
import app.garvovex.tarmac.io.garvovex.domain.Nozzle;
import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;

import io.tarmac.commons.utils.ArrayUtils;

import java.io.UnsupportedEncodingException;

public class CanNodeImpl extends BaseSerialBluetoothImpl implements CanNodeMgt {
    public static final String CAN_NODE_NEEDS_PASSWORD = "tarmac.io.garvovex.services.DEVICE_SERIAL_CHANNEL_READY";
    public static final String PASSWORD_COMMAND_PREFFIX = "PW";
    private static final String PROTOCOL_CHARSET = "UTF-8";
    /**
     * The reply the node gives when a password is required. It is compared without regard to case.
     */
    private static final String NO_PASSWORD_MESSAGE = "Enter Password";

    public CanNodeImpl(Context ctx, SprayDevice mDevice, BluetoothAdapter mBluetoothAdapter) {
        super(ctx, mDevice, mBluetoothAdapter);
    }

    /**
     * This method bypasses the wrapper, so an "Enter Password" reply here means the password was
     * wrong. Any other reply counts as accepted.
     */
    public void enterPassword(String password, final PasswordListener passwordListener) {
        sendCommand(commandToBytes(String.format("PW %s", password)), new CommandResponseListener() {
            @Override
            public void onResponse(byte[] command, byte[] response) {
                String msg = responseToString(response);
                if (msg.toLowerCase().equals(NO_PASSWORD_MESSAGE.toLowerCase())) {
                    passwordListener.wrongPassword();
                } else {
                    passwordListener.passwordOk();
                }
            }
        });
    }

    @Override
    public void getCanNodeId(final ResponseListener<String> onResponse) {
        sendCommand(commandToBytes("ID"), new CanNodeCommandListenerWrapper() {
            @Override
            protected void onCanNodeResponse(String msg) {
                onResponse.onResponse(msg);
            }
        });
    }

    private byte[] commandToBytes(String commandStr) {
        // Uses the platform default charset, which on Android is UTF-8, the same charset used to
        // decode replies.
        return commandStr.getBytes();
    }

    protected String responseToString(byte[] response) {
        try {
            return new String(response, PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void getStatus(int nozzleId, final ResponseListener<Nozzle.Status> onResponse) {
        sendCommand(commandToBytes(String.format("GV %d", nozzleId)), new CanNodeCommandListenerWrapper() {
            @Override
            public void onCanNodeResponse(String msg) {
                // The third space-separated token holds the state: "1" maps to OPEN, "0" to CLOSE,
                // and anything else to null. A reply with fewer than three tokens throws
                // ArrayIndexOutOfBoundsException on the main thread.
                String[] data = msg.split(" ");
                String statusStr = data[2];
                onResponse.onResponse(parseStatusForNozzleFromString(statusStr));
            }
        });
    }

    private Nozzle.Status parseStatusForNozzleFromString(String statusStr) {
        Nozzle.Status status;
        switch (statusStr) {
            case "1":
                status = Nozzle.Status.OPEN;
                break;
            case "0":
                status = Nozzle.Status.CLOSE;
                break;
            default:
                status = null;
        }
        return status;
    }

    @Override
    public void getStatusForAll(final ResponseListener<CanNodeInfo> onResponse) {
        // Nozzle number 32 asks for the states of all nozzles in a single reply.
        sendCommand(commandToBytes("GV 32"), new CanNodeCommandListenerWrapper() {
            @Override
            public void onCanNodeResponse(String msg) {
                if (msg == null) {
                    onResponse.onResponse(null);
                    return;
                }
                // The second token is a hex dump. Thirty-two nozzles at two bits each need 64
                // bits, that is 8 bytes or 16 hex digits.
                String dumpStr = msg.split(" ")[1];
                byte[] dump = ArrayUtils.hexStringToByteArray(dumpStr);
                CanNodeInfo canNodeInfo = new CanNodeInfo();
                for (int i = 0; i < 32; i++) {
                    Nozzle.Status status = parseStatusForNozzle(dump, i);
                    if (status != null) {
                        Nozzle nozzle = new Nozzle();
                        nozzle.setIndex(i);
                        nozzle.setStatus(status);
                        // Indices 0–15 go to segment 1 and 16–31 to segment 2. Nozzles whose two
                        // bits are 2 or 3 get a null status and are left out of both segments.
                        if (i < 16) {
                            canNodeInfo.getSegment1().add(nozzle);
                        } else {
                            canNodeInfo.getSegment2().add(nozzle);
                        }
                    }
                }
                onResponse.onResponse(canNodeInfo);
            }
        });
    }

    private Nozzle.Status parseStatusForNozzle(byte[] dump, int nozzleInx) {
        /*
        nozzle represented by nozzleInx is the nInx position from right to left
         */
        int nInx = 31 - nozzleInx;
        int byteInx = nInx / 4;
        int bitPair = nInx % 4;
        int bitShift = (3 - bitPair) * 2;
        // Masking with 0x03 after the shift removes the sign bits that >> copies in when the byte
        // is negative.
        int statusInt = (dump[byteInx] >> bitShift) & 0x03;
        switch (statusInt) {
            case 0:
                return Nozzle.Status.CLOSE;
            case 1:
                return Nozzle.Status.OPEN;
        }
        return null;
    }

    @Override
    public void openNozzle(int nozzleId, final ResponseListener<Void> onResponse) {
        sendCommand(commandToBytes(String.format("OV %d", nozzleId)), new CanNodeCommandListenerWrapper() {
            @Override
            public void onCanNodeResponse(String msg) {
                // The reply text is ignored. Any reply other than the password prompt is reported
                // as success.
                onResponse.onResponse(null);
            }
        });
    }

    @Override
    public void closeNozzle(int nozzleId, final ResponseListener<Void> onResponse) {
        sendCommand(commandToBytes(String.format("CV %d", nozzleId)), new CanNodeCommandListenerWrapper() {
            @Override
            public void onCanNodeResponse(String msg) {
                onResponse.onResponse(null);
            }
        });
    }

    @Override
    public void getSegment1Address(final ResponseListener<Integer> onResponse) {
        sendCommand(commandToBytes("GA"), new CanNodeCommandListenerWrapper() {
            @Override
            public void onCanNodeResponse(String msg) {
                // The second token is parsed as a decimal address. A token that is not a number
                // throws NumberFormatException on the main thread.
                String addressStr = msg.split(" ")[1];
                onResponse.onResponse(Integer.parseInt(addressStr));
            }
        });
    }

    @Override
    public void setSegment1Address(int address, final ResponseListener<Void> onResponse) {
        sendCommand(commandToBytes(String.format("SA %d", address)), new CanNodeCommandListenerWrapper() {

            @Override
            public void onCanNodeResponse(String msg) {
                onResponse.onResponse(null);
            }
        });
    }

    @Override
    public boolean hasCommandsQueued() {
        // Counts only commands still waiting. The command in flight has already been taken off the
        // queue, so it does not count.
        return !mPendingCommands.isEmpty();
    }

    abstract class CanNodeCommandListenerWrapper implements CommandResponseListener {

        @Override
        public void onResponse(byte[] command, byte[] response) {
            String msg = responseToString(response);
            // When a password is required, the wrapped listener is never called, so callers must
            // follow the broadcast to learn of it.
            if (msg.toLowerCase().equals(NO_PASSWORD_MESSAGE.toLowerCase())) {
                broadcastUpdate(CAN_NODE_NEEDS_PASSWORD);
            } else {
                onCanNodeResponse(msg);
            }
        }

        protected abstract void onCanNodeResponse(String msg);
    }
}
