/*
 * A request addressed to one router device, built on the shared response-callback type that
 * supplies the request name, parameters and listener.
 */
package com.meizu.router.lib.websocket;

import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.request2.ResponseCallbacks;

import java.util.Map;

/**
 * Request sent to a router over its websocket connection.
 */
public class Request extends ResponseCallbacks {
    private RouterDevice device;

    public RouterDevice getDevice() {
        return device;
    }

    public String getDeviceId() {
        // The device must be non-null here, because its id is what WebSocketRequestQueue uses to
        // pick an executor.
        return device.getDeviceId();
    }

    protected Request(RouterDevice device, String request, Map<String, String> params,
                      ResponseListener callback) {
        super(request, params, callback);
        this.device = device;
    }
}
