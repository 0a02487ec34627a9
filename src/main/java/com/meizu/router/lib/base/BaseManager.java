package com.meizu.router.lib.base;

import android.content.Context;

import com.meizu.router.lib.net.Log;

public abstract class BaseManager {

    protected final Context appContext;

    protected BaseManager() {
        // Holds whatever AppContext.getInstance() returns when the subclass is constructed.
        appContext = AppContext.getInstance();
    }

    public boolean init() {
        if(Log.enabled) Log.AppLog.debug("BaseManager", "init: " + getClass().getName());
        return true;
    }

    public void release() {
        if(Log.enabled) Log.AppLog.debug("BaseManager", "release: " + getClass().getName());
    }
}
