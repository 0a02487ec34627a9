/*
 * Stores the Android context and Volley request queue for subclasses to send requests with. The
 * constructor rejects a null queue or context with IllegalArgumentException before storing either.
 */
package com.meizu.router.lib.request2;

import android.content.Context;

import com.android.volley.RequestQueue;

public class BaseProxy {
    protected Context context;
    protected RequestQueue requestQueue;

    public BaseProxy(Context context, RequestQueue queue) {
        if (queue == null)
            throw new IllegalArgumentException("new RequestProxy, queue == null.");
        if (context == null)
            throw new IllegalArgumentException("new RequestProxy, context == null.");

        this.context = context;
        this.requestQueue = queue;
    }
}
