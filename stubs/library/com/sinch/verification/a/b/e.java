// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.verification.a.b;

import android.os.Handler;
import android.os.Looper;

import com.sinch.verification.Verification;

/**
 * A flash-call verification: it waits for the expected call and fails when the interception times
 * out (g). The call is what verifies; on this machine none comes.
 */
public final class e extends Verification {
    static final long TIMEOUT_MILLIS = 30000;

    final Logger b_3 = new Logger();
    // set when the expected call comes
    boolean k;
    private final Handler a = new Handler(Looper.getMainLooper());
    private final g c = new g(this, (byte) 0);

    public e(String number, Listener listener) {
        super(number, listener);
    }

    @Override
    public void initiate() {
        listener.onInitiated();
        a.postDelayed(c, TIMEOUT_MILLIS);
    }

    static void access$1100(e session, String message) {
        session.listener.onFailed(message);
    }

    static void access$1300(e session) {
        session.a.removeCallbacks(session.c);
    }

    static final class Logger {
        void e(String tag, String message) {
            android.util.Log.e(tag, message);
        }
    }
}
