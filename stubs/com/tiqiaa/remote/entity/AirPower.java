// Stand-in for the IR SDK's air-conditioner power enum (outside code not served by any registry).
package com.tiqiaa.remote.entity;

public enum AirPower {

    POWER_ON(0),
    POWER_OFF(1);

    private final int value;

    AirPower(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Any value but POWER_ON's (scenes store -1 for unset) reads as POWER_OFF.
     */
    public static AirPower getPowerState(int value) {
        return value == POWER_ON.value ? POWER_ON : POWER_OFF;
    }
}
