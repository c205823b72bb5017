// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.a;

import java.net.URL;
import java.util.Map;

/** One HTTP request: its id, address, method, headers and body. */
public final class r {
    public final String a;
    public final URL b;
    public final String c;
    public final Map<String, String> d;
    public final byte[] e;

    public r(String requestId, URL url, String method, Map<String, String> headers, byte[] body) {
        this.a = requestId;
        this.b = url;
        this.c = method;
        this.d = headers;
        this.e = body;
    }
}
