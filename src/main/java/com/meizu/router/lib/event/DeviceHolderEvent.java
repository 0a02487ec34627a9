/*
 * Wraps one HomeDevice in a public, non-final field that handlers may replace after posting.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

public class DeviceHolderEvent implements Marker {
    public HomeDevice device;

    public DeviceHolderEvent(HomeDevice device) {
        super();
        this.device = device;
    }
}
