package com.meizu.router.lib.wifi.ble;

import android.net.NetworkInfo;

/**
 * What the relayed add (command 101) needs to know about the phone's network: the route byte that
 * follows the device MAC. Nothing in the network info tells a route, so it is always 0.
 */
final class MeshInfo {
    private final int route;

    private MeshInfo(int route) {
        this.route = route;
    }

    /**
     * A null info, as given without an active network, is accepted.
     */
    static MeshInfo parse(NetworkInfo info) {
        return new MeshInfo(0);
    }

    int getRoute() {
        return route;
    }
}
