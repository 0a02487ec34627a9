package com.meizu.router.lib.base;

import android.content.Context;

import com.meizu.router.lib.net.Log;

public abstract class BaseManager {

    protected final Context context;

    protected BaseManager() {
        // Holds whatever AppContext.getInstance() returns when the subclass is constructed.
        context = AppContext.getInstance();
    }

    public boolean initialize() {
        if(Log.enabled) Log.AppLog.debug("BaseManager", "initialize: " + getClass().getName());
        return true;
    }

    public void release() {
        if(Log.enabled) Log.AppLog.debug("BaseManager", "release: " + getClass().getName());
    }

    /** Subclasses start their own work after super.onStart() returns true. */
    public boolean onStart() {
        return initialize();
    }

    /** Subclasses stop their own work before calling super.onStop(). */
    public void onStop() {
        release();
    }
}
