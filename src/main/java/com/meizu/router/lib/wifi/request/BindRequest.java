/*
 * Marker carrying one mutable public password field, null until assigned.
 */
package com.meizu.router.lib.wifi.request;

import com.meizu.router.lib.base.Marker;

public class BindRequest implements Marker {
    public String password;
}
