// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.a;

import java.util.concurrent.Executor;

/** Delivers the answers of requests through an executor. */
public final class q {
    private final Executor a;

    public q(Executor executor) {
        this.a = executor;
    }

    public void a(Runnable delivery) {
        a.execute(delivery);
    }
}
