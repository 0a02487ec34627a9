/*
 * Wraps a plug device record. Its mode lives in the low byte of the private flags, and its
 * readings and switch state are string attributes that are parsed to int or boolean on read. A
 * static table maps a few level keys to values, and keys not in the table give 0.
 */
package com.meizu.router.lib.device;

import android.util.SparseIntArray;

import com.meizu.router.lib.net.DensityUtil;

public class PlugData extends HomeDevice {

	/**
	 * Filled once by the static block at the end of the class and read only through getLevelValue.
	 */
	private static final SparseIntArray brightnessLevels = new SparseIntArray();

	public PlugData(CharSequence address) {
		super(address);

		addAddress(address.toString());
	}

	public static int getLevelValue(int key) {
		// A key without an entry returns 0, so key 4 gives 0 while 254 gives 256.
		return brightnessLevels.get(key, 0);
	}

	public int getMode() {
		// Takes the lowest 8 bits of the private flags; the shift by zero leaves them in place.
		return (getPrivateFlags() & 0xff) >> 0;
	}

	public boolean setMode(int index) {
		// Passes 0xff as the mask, so only the low byte of the private flags is targeted.
		return setPrivateFlagsMasked(index << 0, 0xff);
	}

	public int getLight() {
		return DensityUtil.parseInt(getAttr("light"));
	}

	public int getBrightness() {
		return DensityUtil.parseInt(getAttr("brightness"));
	}

	public int getPower() {
		return DensityUtil.parseInt(getAttr("power"));
	}

	public boolean isSwitchOn() {
		// parseBoolean returns false for anything except a case-insensitive "true", including a
		// missing value.
		return Boolean.parseBoolean(getAttr("switch"));
	}

	public boolean setLight(int light) {
		return setAttr("light", Integer.toString(light));
	}

	public boolean setBrightness(int brightness) {
		return setAttr("brightness", Integer.toString(brightness));
	}

	public boolean setVoltage(int voltage) {
		return setAttr("voltage", Integer.toString(voltage));
	}

	public boolean setSwitchOn(boolean isOn) {
		return setAttr("switch", String.valueOf(isOn));
	}

	public boolean setCurrent(int current) {
		return setAttr("current", Integer.toString(current));
	}

	public boolean setPower(int power) {
		return setAttr("power", Integer.toString(power));
	}

	public boolean setEnergy(int energy) {
		return setAttr("energy", Integer.toString(energy));
	}

	static {
		brightnessLevels.put(0, 512);
		brightnessLevels.put(1, 768);
		brightnessLevels.put(2, 1024);
		brightnessLevels.put(3, 1280);
		brightnessLevels.put(254, 256);
	}
}
