/*
 * Carries a network type and can read the current type from the system ConnectivityManager.
 */
package com.meizu.router.lib.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meizu.router.lib.base.Marker;

public class NetworkTypeCtrlEvent implements Marker {

	public static enum NetworkType {MOBILE, WIFI, OFFLINE}

	private final NetworkType type;

	public NetworkTypeCtrlEvent(NetworkType type) {
		this.type = type;
	}

	public static NetworkType typeOf(Context context) {
		// A null context is rejected up front, before getSystemService is called on it.
		if (context == null) throw new IllegalArgumentException("Context is null");
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivity.getActiveNetworkInfo();
		// No active network gives OFFLINE, Wi-Fi and mobile map to WIFI and MOBILE, and any other
		// connected type, such as Ethernet, also falls back to OFFLINE.
		return ni == null ? NetworkType.OFFLINE :
			ni.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI :
				ni.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.OFFLINE;
	}

	public NetworkType getType() {
		return type;
	}
}
