// Stand-in for the IR SDK's air-conditioner state bean (outside code not served by any registry).
package com.tiqiaa.remote.entity;

/**
 * What an air conditioner is set to, as its remote believes. Kept per remote and persisted as
 * fastjson text by AirRemoteStateMananger, so it is a plain bean; a new state is powered off,
 * cooling at 26 °C with automatic wind.
 */
public class AirRemoteState {

    private AirPower power = AirPower.POWER_OFF;
    private AirMode mode = AirMode.COOL;
    private AirTemp temp = AirTemp.T26;
    private AirWindAmount wind_amount = AirWindAmount.AUTO;
    private AirWindDirection wind_direction = AirWindDirection.AUTO;
    /** Timer in minutes; 0 = none. */
    private int time;

    /**
     * Applies a key press as the air conditioner would: POWER toggles, MODE cycles, TEMP_UP and
     * TEMP_DOWN step one degree within the range, the wind keys cycle, and AIR_TIME takes value
     * minutes (a negative value leaves the timer alone). Other keys leave the state as it is.
     * Run it before building the key's code, so the code carries the new state.
     */
    public void applyKey(int keyType, int value) {
        switch (keyType) {
            case Key.POWER:
                power = power == AirPower.POWER_ON ? AirPower.POWER_OFF : AirPower.POWER_ON;
                break;
            case Key.MODE:
                mode = mode.next();
                break;
            case Key.TEMP_UP:
                temp = temp.step(1);
                break;
            case Key.TEMP_DOWN:
                temp = temp.step(-1);
                break;
            case Key.WIND_AMOUNT:
                wind_amount = wind_amount.next();
                break;
            case Key.AIR_WIND_DIRECT:
            case Key.WIND_HORIZONTAL:
            case Key.WIND_VERTICAL:
                wind_direction = wind_direction.next();
                break;
            case Key.AIR_TIME:
                if (value >= 0) {
                    time = value;
                }
                break;
            default:
                break;
        }
    }

    public AirPower getPower() {
        return power;
    }

    public void setPower(AirPower power) {
        this.power = power;
    }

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

    public AirWindAmount getWind_amount() {
        return wind_amount;
    }

    public void setWind_amount(AirWindAmount wind_amount) {
        this.wind_amount = wind_amount;
    }

    public AirWindDirection getWind_direction() {
        return wind_direction;
    }

    public void setWind_direction(AirWindDirection wind_direction) {
        this.wind_direction = wind_direction;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "AirRemoteState{power=" + power + ", mode=" + mode + ", temp=" + temp
                + ", wind_amount=" + wind_amount + ", wind_direction=" + wind_direction
                + ", time=" + time + "}";
    }
}
