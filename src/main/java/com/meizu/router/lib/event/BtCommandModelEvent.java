/*
 * Reports the raw byte result of a Bluetooth command for a router id.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.net.HexUtil;

public class BtCommandModelEvent implements Marker {
	public final String routerId;
	public final byte[] result;

	public BtCommandModelEvent(String routerId, byte[] result) {
		this.routerId = routerId;
		this.result = result;
	}

	@Override
	public String toString() {
		return "BTCommandModelEvent{"
			+ "routerId='" + routerId + '\''
			+ ", result=" + HexUtil.toHexString(result)
			+ '}';
	}
}
