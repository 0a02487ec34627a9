/*
 * Reports a learned code as raw bytes.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.net.HexUtil;

public class IRLearnCodeModelEvent implements Marker {
	public final byte[] code;

	public IRLearnCodeModelEvent(byte[] code) {
		this.code = code;
	}

	@Override
	public String toString() {
		// Prints the bytes through HexUtil as a hex string.
		return "IRLearnCodeModelEvent{" +
			"code=" + HexUtil.toHexString(code) +
			'}';
	}
}
