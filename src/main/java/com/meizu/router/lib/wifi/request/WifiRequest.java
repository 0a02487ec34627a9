/*
 * Empty Marker type; only its class, not any data, distinguishes it.
 */
package com.meizu.router.lib.wifi.request;

import com.meizu.router.lib.base.Marker;

public class WifiRequest implements Marker {
}
