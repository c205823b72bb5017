/*
 * A Provider whose newInstance hands out a g bound to this object, so each g reaches the service
 * held here through a weak reference. It also supplies two helpers for g: a(URL), which returns 1
 * when the URL contains "configuration" in any letter case and -1 otherwise, and access$1000,
 * which picks a request id from the headers.
 */
package com.sinch.verification.a.d.a;

import com.sinch.a.q;
import com.sinch.sanalytics.client.spi.Provider;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;

class f implements Provider {
    /**
     * The reference is weak, so the service can be collected; g checks get() for null and fails
     * the request when it is gone.
     */
    WeakReference<com.sinch.verification.a.c.f> a;
    q b = new q(new com.sinch.verification.a.d.e());

    f(com.sinch.verification.a.c.f service) {
        this.a = new WeakReference<>(service);
    }

    @Override
    public Object newInstance(Object parameters) {
        return new g(this);
    }

    private static boolean a(String string) {
        return string != null && !string.isEmpty();
    }

    static int a(URL url) {
        return url.toString().toLowerCase().contains("configuration") ? 1 : -1;
    }

    // header lookup is case-sensitive, so the common spellings are tried in turn
    static String access$1000(Map<String, String> map) {
        // Assertions are off unless enabled, so the null check below still guards a null map,
        // which yields null.
        assert map != null;
        if (map != null) {
            String str = map.get("X-Request-Id");
            if (a(str)) {
                return str;
            }
            str = map.get("X-Request-ID");
            if (a(str)) {
                return str;
            }
            str = map.get("x-request-id");
            if (a(str)) {
                return str;
            }
        }
        return null;
    }
}
