package com.evrizo.mobile.android.http.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, with its disk cache.
 */
public class CacheManager {
    private static CacheManager instance;
    private final RequestQueue requestQueue;

    private CacheManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    /**
     * Empties the response cache; true once done.
     */
    public boolean purge() {
        requestQueue.getCache().clear();
        return true;
    }
}
