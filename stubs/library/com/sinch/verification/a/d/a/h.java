// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.verification.a.d.a;

import com.sinch.sanalytics.client.HttpRequestCallback;

/** Hands the verification HTTP service's answer back to the HttpClient's caller. */
public final class h {
    private final HttpRequestCallback a;

    h(HttpRequestCallback callback) {
        this.a = callback;
    }

    public void a(int statusCode, byte[] responseBody) {
        a.complete(statusCode, responseBody);
    }
}
