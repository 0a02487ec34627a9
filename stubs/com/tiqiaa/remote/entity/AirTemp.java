// Stand-in for the IR SDK's air-conditioner temperature enum (outside code not served by any registry).
package com.tiqiaa.remote.entity;

/**
 * Set temperatures in °C, in ascending order: callers take the first and last as the bounds.
 */
public enum AirTemp {

    T16(16), T17(17), T18(18), T19(19), T20(20), T21(21), T22(22), T23(23),
    T24(24), T25(25), T26(26), T27(27), T28(28), T29(29), T30(30);

    private final int value;

    AirTemp(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * One degree up or down, held at the bounds.
     */
    public AirTemp step(int delta) {
        return getAirTemp(value + delta);
    }

    /**
     * Values outside the range (scenes store -1 for unset) are held at the nearest bound.
     */
    public static AirTemp getAirTemp(int value) {
        AirTemp[] temps = values();
        int index = value - temps[0].value;
        return temps[Math.max(0, Math.min(temps.length - 1, index))];
    }
}
