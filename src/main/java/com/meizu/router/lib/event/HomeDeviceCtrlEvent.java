/*
 * Carries one SensorDevice as the target of a control request.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.SensorDevice;

public class HomeDeviceCtrlEvent implements Marker {
	public final SensorDevice device;

	public HomeDeviceCtrlEvent(SensorDevice device) {
		this.device = device;
	}
}
