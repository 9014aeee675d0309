/*
 * Stands in for a CAN node on top of CanNodeImpl: enterPassword accepts one fixed string and
 * records the success, and until then responseToString replaces every response with a password
 * prompt.
 */
package app.garvovex.tarmac.io.garvovex.services;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;

public class FakeCanNodeImpl extends CanNodeImpl {
    /**
     * Set by a correct password and never reset, so from then on responses go through the parent's
     * conversion.
     */
    boolean mPasswordEntered = false;
    public FakeCanNodeImpl(Context context, SprayDevice mDevice, BluetoothAdapter
            bluetoothAdapter) {
        super(context, mDevice, bluetoothAdapter);
    }

    @Override
    public void enterPassword(String password, CanNodeMgt.PasswordListener listener) {
        if (password.equals("5454")) {
            mPasswordEntered = true;
            listener.passwordOk();
        } else {
            listener.wrongPassword();
        }
    }

    @Override
    protected String responseToString(byte[] value) {
        if (mPasswordEntered) {
            return super.responseToString(value);
        } else {
            return "Enter Password";
        }
    }
}
