package com.evrizo.mobile.android.network.http;

/**
 * Cache timing of a request manager, in milliseconds; 0 means answers are not kept.
 */
public class NetworkConfig {
    private long cacheExpiry;
    private long cacheRefresh;

    public void setCacheExpiry(long cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }

    public void setCacheRefresh(long cacheRefresh) {
        this.cacheRefresh = cacheRefresh;
    }
}
