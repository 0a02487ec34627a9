// Stand-in for the IR SDK's air-conditioner fan speed enum (outside code not served by any registry).
package com.tiqiaa.remote.entity;

/**
 * The WIND_AMOUNT key cycles AUTO, LEVEL_1, LEVEL_2, LEVEL_3; LEVEL_4 is reached only by setting it.
 */
public enum AirWindAmount {

    AUTO,
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4;

    public AirWindAmount next() {
        return this == LEVEL_3 || this == LEVEL_4 ? AUTO : values()[ordinal() + 1];
    }
}
