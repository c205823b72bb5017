// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.verification.a.d.a;

import com.sinch.sanalytics.client.HttpClient;
import com.sinch.sanalytics.client.HttpRequestCallback;
import com.sinch.verification.Verification;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * An SMS verification: it asks the verification HTTP service to send a code to the number, then
 * reports the code typed in. Both requests go through the HttpClient that f hands out.
 */
public final class i extends Verification {
    private static final String URL = "https://verification.example/verification/v1/verifications";
    private static final Map<String, String> HEADERS = Collections.singletonMap("Content-Type", "application/json");

    // f holds the service weakly: the session keeps it alive
    private final com.sinch.verification.a.c.f a = new com.sinch.verification.a.c.f();
    private final HttpClient b = (HttpClient) new f(a).newInstance(null);

    public i(String number, Listener listener) {
        super(number, listener);
    }

    @Override
    public void initiate() {
        send("POST", URL, "{\"number\":\"" + number + "\"}", true);
    }

    @Override
    public void verify(String code) {
        send("PUT", URL + "/number/" + number, "{\"code\":\"" + code + "\"}", false);
    }

    private void send(String method, String url, String body, final boolean start) {
        b.sendHttpRequest(method, url, HEADERS, body.getBytes(StandardCharsets.UTF_8), new HttpRequestCallback() {
            @Override
            public void complete(int statusCode, byte[] responseBody) {
                if (statusCode >= 300) {
                    listener.onFailed(new String(responseBody, StandardCharsets.UTF_8));
                } else if (start) {
                    listener.onInitiated();
                } else {
                    listener.onVerified();
                }
            }

            @Override
            public void completeExceptionally(Throwable throwable) {
                listener.onFailed(throwable.getMessage());
            }
        });
    }
}
