/*
 * Copies the "opened from the transducer screen" flag from one intent to another, treating a
 * missing flag as false, logs the value, and returns dest so calls can be chained.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Intent;
import android.util.Log;

public class TransducerUtils {

    public static final String EXTRA_FROM_TRANSDUCER = "fromTransducerScreen";
    private static final String TAG = TransducerUtils.class.getSimpleName();

    public static Intent passFromTransducer(Intent start, Intent dest) {

        boolean fromTransducer = start.getBooleanExtra(EXTRA_FROM_TRANSDUCER, false);
        Log.d(TAG, "Current fromTransducer: " + fromTransducer);
        dest.putExtra(EXTRA_FROM_TRANSDUCER, fromTransducer);

        return dest;
    }
}
