// Stand-in for the IR SDK's air-conditioner mode enum (outside code not served by any registry).
package com.tiqiaa.remote.entity;

/**
 * Declared in the order the MODE key cycles through: AUTO, COOL, DRY, HOT, WIND, then AUTO again.
 */
public enum AirMode {

    AUTO(0),
    COOL(1),
    DRY(2),
    HOT(3),
    WIND(4);

    private final int value;

    AirMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The mode a MODE key press leads to.
     */
    public AirMode next() {
        AirMode[] modes = values();
        return modes[(ordinal() + 1) % modes.length];
    }

    /**
     * An unknown value (scenes store -1 for unset) reads as AUTO.
     */
    public static AirMode getMode(int value) {
        for (AirMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return AUTO;
    }
}
