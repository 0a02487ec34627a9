/*
 * Carries firmware information for a download, and prints it.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.FirmwareInfo;

public class IRFirmwareDownloadEvent implements Marker {
	/**
	 * This field is not final and can be replaced after construction.
	 */
	public FirmwareInfo info;

	public IRFirmwareDownloadEvent(FirmwareInfo irInfo) {
		this.info = irInfo;
	}

	@Override
	public String toString() {
		return "IRFirmwareDownloadEvent{" +
				"info=" + info +
				'}';
	}
}
