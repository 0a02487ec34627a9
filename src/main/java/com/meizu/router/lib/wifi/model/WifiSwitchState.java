/*
 * Immutable record of a Wi-Fi on/off flag with the SSID and password strings set alongside it.
 */
package com.meizu.router.lib.wifi.model;

public class WifiSwitchState {
    public final boolean enabled;
    public final String ssid;
    public final String password;

    public WifiSwitchState(boolean enabled, String ssid, String password) {
        this.enabled = enabled;
        this.ssid = ssid;
        this.password = password;
    }
}
