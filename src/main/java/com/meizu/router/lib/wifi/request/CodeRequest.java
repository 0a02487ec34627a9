/*
 * Marker carrying one mutable public token string, null until assigned.
 */
package com.meizu.router.lib.wifi.request;

import com.meizu.router.lib.base.Marker;

public class CodeRequest implements Marker {


    public String token;

}
