/*
 * Immutable pair of an on/off flag and a name, both fixed at construction.
 */
package com.meizu.router.lib.wifi.model;

public class SwitchState {

    public final boolean enabled;
    public final String name;

    public SwitchState(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }
}
