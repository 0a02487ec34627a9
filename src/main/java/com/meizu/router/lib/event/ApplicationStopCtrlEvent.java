/*
 * A one-constant enum marker whose toString returns a fixed event name for logs.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public enum ApplicationStopCtrlEvent implements Marker {
    INSTANCE;

    @Override
    public String toString() {
        return "OnApplicationStopCtrlEvent";
    }
}
