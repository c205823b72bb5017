// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.a;

/** How a request is carried: its kind (1 for configuration, -1 otherwise) and where its answer is delivered. */
public final class t {
    public final q c;

    public t(int kind, Object unused, q delivery) {
        this.c = delivery;
    }
}
