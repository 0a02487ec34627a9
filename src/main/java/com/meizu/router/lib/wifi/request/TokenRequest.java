/*
 * Marker carrying a single device id string fixed at construction.
 */
package com.meizu.router.lib.wifi.request;

import com.meizu.router.lib.base.Marker;

public class TokenRequest implements Marker {


    public final String deviceId;

    public TokenRequest(String deviceId){
        this.deviceId = deviceId;
    }

}
