/*
 * Declares connect with an observer, disconnect, and three connection states.
 */
package com.meizu.router.lib.transport;

public interface ConnectionListener {
	boolean connect(Observer2 observer);

	void disconnect();

	public enum State {
		OPEN,
		CLOSE,
		CONNECT
	}

	public static interface Observer2 {
	}
}
