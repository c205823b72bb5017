// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.verification.a.d;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs what it is given on the main thread, where the app's listeners expect their calls. */
public final class e implements Executor {
    private final Handler a = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        a.post(command);
    }
}
