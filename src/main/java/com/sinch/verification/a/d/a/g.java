/*
 * An HttpClient that forwards each request to the service held weakly by its f. The URL string is
 * parsed first, and the request id is taken from the headers or, when none is found, from a random
 * UUID. The service's a receives an r built from the id, URL, method, headers and body, an h
 * wrapping the callback, and a t built from f.a(url) and f's q. When the service has been
 * collected or the URL is malformed, the callback is completed exceptionally instead.
 */
package com.sinch.verification.a.d.a;

import com.sinch.a.r;
import com.sinch.a.t;
import com.sinch.sanalytics.client.HttpClient;
import com.sinch.sanalytics.client.HttpRequestCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

final class g implements HttpClient {
    private f a;

    g(f provider) {
        this.a = provider;
    }

    @Override
    public final void sendHttpRequest(String httpMethod, String url, Map<String, String> headers, byte[] requestBody, HttpRequestCallback httpRequestCallback) {
        URL url2 = null;
        try {
            url2 = new URL(url);
            com.sinch.verification.a.c.f verificationService = this.a.a.get();
            if (verificationService != null) {
                String requestId = f.access$1000(headers);
                // A missing or empty header falls back to a fresh random UUID, so each forwarded
                // request carries an id.
                if (requestId == null) {
                    requestId = UUID.randomUUID().toString();
                }
                verificationService.a(new r(requestId, url2, httpMethod, headers, requestBody), new h(httpRequestCallback), new t(f.a(url2), null, this.a.b));
                // The return skips the exceptional completion below once the request has been
                // handed over.
                return;
            }
            httpRequestCallback.completeExceptionally(new IllegalStateException("The verification http service reference is no longer valid."));
        } catch (MalformedURLException e) {
            httpRequestCallback.completeExceptionally(e);
        }
    }
}
