// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.sanalytics.client;

/** The answer to one request of an HttpClient. */
public interface HttpRequestCallback {
    void complete(int statusCode, byte[] responseBody);

    void completeExceptionally(Throwable throwable);
}
