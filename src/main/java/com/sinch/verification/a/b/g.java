/*
 * A Runnable tied to one e: when run, it logs that the interception timeout expired, calls
 * e.access$1100 with a failure message unless a.k is set, and then calls e.access$1300 in both
 * cases.
 */
package com.sinch.verification.a.b;

final class g implements Runnable {

    private e a;

    private g(e session) {
        this.a = session;
    }

    // package-visible entry point for creating the task from e
    g(e session, byte unused) {
        this(session);
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.a.b_3.e("FlashCallInterceptor", "Interception timeout expired.");
        if (!this.a.k) {
            e.access$1100(this.a, "Did not receive a flash call.");
        }
        e.access$1300(this.a);
    }
}
