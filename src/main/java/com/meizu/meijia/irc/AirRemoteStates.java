/*
 * Keeps one lazily created, process-wide instance that passes state lookups by key id, and flush
 * requests, to the AirRemoteStateMananger it fetches for the application context on every call.
 * Double-checked locking on the volatile field creates that instance only once.
 */
package com.meizu.meijia.irc;

import com.meizu.router.lib.base.AppContext;
import com.tiqiaa.ircode.AirRemoteStateMananger;
import com.tiqiaa.remote.entity.AirRemoteState;

public final class AirRemoteStates {
	private final static String TAG = AirRemoteStates.class.getName();
	private volatile static AirRemoteStates instance;

	public static AirRemoteStates getInstance() {
		if (instance == null) {
			synchronized (AirRemoteStates.class) {
				if (instance == null) {
					instance = new AirRemoteStates();
				}
			}
		}
		return instance;
	}

	private AirRemoteStates() {}

	private AirRemoteStateMananger manager() {
		return AirRemoteStateMananger.getInstance(AppContext.getContext());
	}

	public AirRemoteState getState(final String keyId) {
		return manager().getAirRemoteState(keyId);
	}

	public void flush() {
		manager().flush();
	}
}
