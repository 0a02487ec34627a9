// Stand-in for the IR SDK's air-conditioner swing enum (outside code not served by any registry).
package com.tiqiaa.remote.entity;

/**
 * The wind direction keys cycle through the constants in declaration order.
 */
public enum AirWindDirection {

    AUTO,
    UP,
    MIDDLE,
    DOWN;

    public AirWindDirection next() {
        AirWindDirection[] directions = values();
        return directions[(ordinal() + 1) % directions.length];
    }
}
