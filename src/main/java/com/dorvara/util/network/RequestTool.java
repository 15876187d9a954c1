package com.dorvara.util.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that all tile sources share.
 */
public class RequestTool {
    private static RequestQueue queue_;

    /**
     * Creates the queue on the first call; later calls keep it.
     */
    public static synchronized void init(Context context) {
        if (queue_ == null) {
            queue_ = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        return queue_;
    }
}
