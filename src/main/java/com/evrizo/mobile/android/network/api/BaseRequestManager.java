package com.evrizo.mobile.android.network.api;

import com.android.volley.RequestQueue;
import com.evrizo.mobile.android.network.http.NetworkConfig;

/**
 * Base of the managers that send one api's requests through a Volley queue.
 */
public abstract class BaseRequestManager {
    private final ApiBase apiBase;
    private final NetworkConfig networkConfig;
    private final RequestQueue requestQueue;

    protected BaseRequestManager(ApiBase apiBase, NetworkConfig networkConfig, RequestQueue requestQueue) {
        this.apiBase = apiBase;
        this.networkConfig = networkConfig;
        this.requestQueue = requestQueue;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
