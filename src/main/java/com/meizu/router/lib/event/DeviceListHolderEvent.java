/*
 * Holds a public device list with no constructor, so it stays null until assigned.
 */
package com.meizu.router.lib.event;

import java.util.List;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

public class DeviceListHolderEvent implements Marker {
    public List<? extends HomeDevice> devices;
}
