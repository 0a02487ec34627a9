/*
 * Asks the device at an address to send codes, held in a SparseArray of byte arrays keyed by int,
 * with a type, a repeat flag and a count of times.
 */
package com.meizu.router.lib.event;

import android.util.SparseArray;

import com.meizu.router.lib.base.Marker;

public class IRSendCtrlEvent implements Marker {
	public final String address;
	public final int type;
	public final SparseArray<byte[]> codes;
	public final boolean repeat;
	public final int times;

	public IRSendCtrlEvent(String address, int type, SparseArray<byte[]> codes, boolean repeat, int times) {
		this.address = address;
		this.type = type;
		this.codes = codes;
		this.repeat = repeat;
		this.times = times;
	}

	@Override
	public String toString() {
		// Only the address is printed; the codes and send options are left out.
		return "IRSendCtrlEvent{" + address + "}";
	}
}
