// Stand-in for the verification library that the app links (its own version can't be had here).
package com.sinch.sanalytics.client.spi;

/** Hands out instances of a service, such as an HttpClient. */
public interface Provider {
    Object newInstance(Object parameters);
}
