/*
 * Marker that wraps one RouterDevice, fixed at construction in a public final field.
 */
package com.meizu.router.lib.wifi.request;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.RouterDevice;

public class DeviceRequest implements Marker {


    public final RouterDevice device;

    public DeviceRequest(RouterDevice device) {
        this.device = device;
    }

}
