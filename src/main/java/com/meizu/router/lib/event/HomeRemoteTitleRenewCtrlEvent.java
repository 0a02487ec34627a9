/*
 * Carries a flag for renewing a remote title, telling whether delete-by-back mode is on.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeRemoteTitleRenewCtrlEvent implements Marker {
	/**
	 * This field is not final, unlike most fields in these events, so it can change after
	 * construction.
	 */
	public boolean inDeleteByBack;

	public HomeRemoteTitleRenewCtrlEvent(boolean isInDeleteByBack) {
		this.inDeleteByBack = isInDeleteByBack;
	}

	@Override
	public String toString() {
		return "HomeRemoteTitleRenewCtrlEvent{"
			+ "isInDeleteByBack=" + inDeleteByBack
			+ '}';
	}
}
