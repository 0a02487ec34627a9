/*
 * A single-instance event with no data and a fixed printed name.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public enum OnApplicationStartCtrlEvent implements Marker {
	INSTANCE;

	@Override
	public String toString() {
		return "OnApplicationStartCtrlEvent";
	}
}
