/*
 * Carries a connection state action, a target string and an int type, all set through public
 * fields.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.transport.ConnectionListener;

public class HomeRoundMicCtrlEvent implements Marker {
	/**
	 * There is no constructor, so until a caller fills them in, action and target stay null and
	 * type stays 0.
	 */
	public ConnectionListener.State action;
	public String target;
	public int type;

	@Override
	public String toString() {
		return "HomeRoundMicCtrlEvent{"
			+ "action=" + action
			+ " target='" + target + '\''
			+ " type=" + type
			+ '}';
	}
}
