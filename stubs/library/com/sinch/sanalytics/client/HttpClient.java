// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.sanalytics.client;

import java.util.Map;

/** Sends one HTTP request and reports its answer to the callback. */
public interface HttpClient {
    void sendHttpRequest(String httpMethod, String url, Map<String, String> headers, byte[] requestBody, HttpRequestCallback httpRequestCallback);
}
