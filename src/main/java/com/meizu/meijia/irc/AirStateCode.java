package com.meizu.meijia.irc;

import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirTemp;
import com.tiqiaa.remote.entity.AirWindAmount;
import com.tiqiaa.remote.entity.AirWindDirection;

/**
 * One air-conditioner state of a learned AC remote. A learned key is named by the state it sends:
 * toString() gives the key name, for example "COOL-26-LEVEL_1-UP", and parse() reads it back.
 */
public final class AirStateCode {

    private AirMode mode = AirMode.COOL;
    private AirTemp temp = AirTemp.T26;
    private AirWindAmount windAmount = AirWindAmount.AUTO;
    private AirWindDirection windDirection = AirWindDirection.AUTO;

    public AirMode getMode() {
        return mode;
    }

    public void setMode(AirMode mode) {
        this.mode = mode;
    }

    public AirTemp getTemp() {
        return temp;
    }

    public void setTemp(AirTemp temp) {
        this.temp = temp;
    }

    public AirWindAmount getWindAmount() {
        return windAmount;
    }

    public void setWindAmount(AirWindAmount windAmount) {
        this.windAmount = windAmount;
    }

    public AirWindDirection getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(AirWindDirection windDirection) {
        this.windDirection = windDirection;
    }

    /**
     * Never null. A name that is not a state (null, or a key of another remote) gives the default
     * state; a part that does not read keeps its default.
     */
    public static AirStateCode parse(String name) {
        final AirStateCode code = new AirStateCode();
        final String[] parts = name == null ? new String[0] : name.split("-");
        if (parts.length == 4) {
            try {
                code.mode = AirMode.valueOf(parts[0]);
            } catch (IllegalArgumentException e) {
                // keeps the default
            }
            try {
                code.temp = AirTemp.getAirTemp(Integer.parseInt(parts[1]));
            } catch (NumberFormatException e) {
                // keeps the default
            }
            try {
                code.windAmount = AirWindAmount.valueOf(parts[2]);
            } catch (IllegalArgumentException e) {
                // keeps the default
            }
            try {
                code.windDirection = AirWindDirection.valueOf(parts[3]);
            } catch (IllegalArgumentException e) {
                // keeps the default
            }
        }
        return code;
    }

    @Override
    public String toString() {
        return mode.name() + "-" + temp.value() + "-" + windAmount.name() + "-" + windDirection.name();
    }
}
