/*
 * Holds one scene's settings as a mutable, parcelable value: mode, level, delay, duration, colour,
 * brightness and saturation. It also holds a start and end time with a week mask, flags, texts, an
 * optional timer and two string-keyed maps. HomeDevice keeps scenes in a list matched by sceneId.
 * Door-sensor scenes reuse general fields: color holds the sensor state, locked holds the alert
 * flag, and the reserve fields hold an index, a group and two threshold switches. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.meizu.router.lib.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.router.lib.base.Snapshot;

import java.util.HashMap;

public class Scene extends Snapshot implements Parcelable {
    /**
     * Builds scenes through the private Parcel constructor; HomeDevice.DeviceSnapshot passes this
     * creator to readTypedList.
     */
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
    protected int mode;
    protected int level;
    protected int delay;
    protected int duration;
    protected int color;
    protected int brightness;
    protected int saturation;
    protected boolean repeat;
    protected boolean locked;
    protected boolean visible;
    protected boolean enabled;
    protected boolean active;
    protected int sceneId;
    private int reserveU;
    private int endHour;
    /**
     * The spare reserve fields back the scene's place on a door sensor (reserveS index, reserveT
     * group) and, as 1 or not, the two threshold switches of a sensor scene (reserveU lower,
     * reserveV higher).
     */
    private int reserveS;
    private int reserveT;
    private int reserveV;
    private int weekMask;
    private int startHour;
    private HomeTimer timer;
    private String name;
    private String description;
    private String note;
    private int extra;
    private int startMinute;
    private int endMinute;
    /**
     * Written with writeSerializable, so every key and value must stay serializable. A null map
     * set through setBoolMap is written and read back as null.
     */
    private HashMap<String, Boolean> boolMap = new HashMap();
    private HashMap<String, Integer> intMap = new HashMap();
    /**
     * Door-sensor scenes: the switch state the sensor sets, and the address of the device it
     * switches.
     */
    private boolean on;
    private String targetAddress;

    /**
     * Most ints start at -1 to mean unset, brightness and saturation start at 65535, and repeat
     * and visible start as true. level, enabled and active keep Java's 0 and false, both maps
     * start empty, and the texts and timer start as null.
     */
    public Scene(int sceneId) {
        this.mode = -1;
        this.delay = -1;
        this.duration = -1;
        this.color = -1;
        this.brightness = 65535;
        this.saturation = 65535;
        this.repeat = true;
        this.locked = false;
        this.visible = true;
        this.startHour = -1;
        this.startMinute = -1;
        this.reserveS = -1;
        this.reserveT = -1;
        this.reserveU = -1;
        this.reserveV = -1;
        this.extra = -1;
        this.weekMask = -1;
        this.endHour = -1;
        this.endMinute = -1;
        this.sceneId = sceneId;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: 18 ints, five flag bytes, three
     * strings, the timer, the two maps, then on and targetAddress. Adding a field means changing
     * both in step.
     */
    private Scene(Parcel in) {
        this.mode = -1;
        this.delay = -1;
        this.duration = -1;
        this.color = -1;
        this.brightness = 65535;
        this.saturation = 65535;
        this.repeat = true;
        this.locked = false;
        this.visible = true;
        this.startHour = -1;
        this.startMinute = -1;
        this.reserveS = -1;
        this.reserveT = -1;
        this.reserveU = -1;
        this.reserveV = -1;
        this.extra = -1;
        this.weekMask = -1;
        this.endHour = -1;
        this.endMinute = -1;
        sceneId = in.readInt();
        mode = in.readInt();
        level = in.readInt();
        delay = in.readInt();
        duration = in.readInt();
        color = in.readInt();
        brightness = in.readInt();
        saturation = in.readInt();
        startHour = in.readInt();
        startMinute = in.readInt();
        reserveS = in.readInt();
        reserveT = in.readInt();
        reserveU = in.readInt();
        reserveV = in.readInt();
        extra = in.readInt();
        weekMask = in.readInt();
        endHour = in.readInt();
        endMinute = in.readInt();
        enabled = in.readByte() != 0;
        active = in.readByte() != 0;
        repeat = in.readByte() != 0;
        locked = in.readByte() != 0;
        visible = in.readByte() != 0;
        name = in.readString();
        note = in.readString();
        description = in.readString();
        // readParcelable gives null when writeToParcel wrote a null timer.
        timer = in.readParcelable(HomeTimer.class.getClassLoader());

        // These casts are unchecked, so the stream must hold the HashMaps written by
        // writeToParcel, or null.
        boolMap = (HashMap) in.readSerializable();
        intMap = (HashMap) in.readSerializable();
        // on and targetAddress are read last because writeToParcel writes them last.
        on = in.readByte() != 0;
        targetAddress = in.readString();
    }

    public int getReserveV() {
        return reserveV;
    }

    public int getReserveU() {
        return reserveU;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTimer(HomeTimer timer) {
        this.timer = timer;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes show up here.
     */
    public void setIntMap(HashMap<String, Integer> intMap) {
        this.intMap = intMap;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the live map rather than a copy.
     */
    public HashMap<String, Integer> getIntMap() {
        return intMap;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBoolMap(HashMap<String, Boolean> boolMap) {
        this.boolMap = boolMap;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public HashMap<String, Boolean> getBoolMap() {
        return boolMap;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getSceneId() {
        return sceneId;
    }

    /**
     * HomeDevice matches scenes by this id in setScene and findScene, so changing the id of a
     * stored scene changes which lookups find it.
     */
    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Also sets the door-sensor state read by getSensorState and isOpen.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getLevel() {
        return level;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isActive() {
        return active;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Shares the field with setAlert, so each overwrites the other.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getDuration() {
        return duration;
    }

    public int getColor() {
        return color;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getSaturation() {
        return saturation;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isLocked() {
        return locked;
    }

    public HomeTimer getTimer() {
        return timer;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setEndHour(final int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(final int endMinute) {
        this.endMinute = endMinute;
    }

    public void setWeekMask(final int weekMask) {
        this.weekMask = weekMask;
    }

    public void setExtra(final int extra) {
        this.extra = extra;
    }

    /**
     * Stores the raw value; isHigherOpen treats only 1 as open.
     */
    public void setReserveV(final int reserveV) {
        this.reserveV = reserveV;
    }

    /**
     * Stores the raw value; isLowerOpen treats only 1 as open.
     */
    public void setReserveU(final int reserveU) {
        this.reserveU = reserveU;
    }

    /**
     * The flags argument is not used, and the timer is always written with 0. Any change in field
     * order or count must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sceneId);
        dest.writeInt(this.mode);
        dest.writeInt(this.level);
        dest.writeInt(this.delay);
        dest.writeInt(this.duration);
        dest.writeInt(this.color);
        dest.writeInt(this.brightness);
        dest.writeInt(this.saturation);
        dest.writeInt(this.startHour);
        dest.writeInt(this.startMinute);
        dest.writeInt(this.reserveS);
        dest.writeInt(this.reserveT);
        dest.writeInt(this.reserveU);
        dest.writeInt(this.reserveV);
        dest.writeInt(this.extra);
        dest.writeInt(this.weekMask);
        dest.writeInt(this.endHour);
        dest.writeInt(this.endMinute);
        // Each boolean is written as one byte, 1 or 0, and read back as != 0.
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.repeat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.note);
        dest.writeString(this.description);
        dest.writeParcelable(this.timer, 0);

        dest.writeSerializable(this.boolMap);
        dest.writeSerializable(this.intMap);
        dest.writeByte(this.on ? (byte) 1 : (byte) 0);
        dest.writeString(this.targetAddress);
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getWeekMask() {
        return weekMask;
    }

    public int getExtra() {
        return extra;
    }

    public int getEndHour() {
        return endHour;
    }

    /**
     * Kept in reserveS, which is -1 until setIndex is called.
     */
    public int getIndex() {
        return reserveS;
    }

    public void setIndex(int index) {
        this.reserveS = index;
    }

    /**
     * -1 until a group is given, 0 for a scene that switches one device.
     */
    public int getGroupId() {
        return reserveT;
    }

    public void setGroupId(int groupId) {
        this.reserveT = groupId;
    }

    /**
     * Only exactly 1 counts as open. A fresh scene's -1 reads as false, the same as 0, so
     * getReserveU is needed to tell unset from closed.
     */
    public boolean isLowerOpen() {
        return reserveU == 1;
    }

    /**
     * Writes 1 or 0, so once set, the unset value -1 cannot be restored through this method.
     */
    public void setLowerOpen(boolean open) {
        this.reserveU = open ? 1 : 0;
    }

    public boolean isHigherOpen() {
        return reserveV == 1;
    }

    /**
     * Follows the same 1-or-0 rule as setLowerOpen.
     */
    public void setHigherOpen(boolean open) {
        this.reserveV = open ? 1 : 0;
    }

    /**
     * The door-sensor alert flag is kept in locked, which nothing else uses.
     */
    public boolean isAlert() {
        return locked;
    }

    /**
     * Writes the same field as setLocked.
     */
    public void setAlert(boolean alert) {
        this.locked = alert;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    /**
     * Stored as given, with no format check, and carried through the parcel.
     */
    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    /**
     * Door-sensor scenes: the door state that triggers the scene, kept in color (-1 none, 0
     * closed, 1 open); set it with setColor.
     */
    public int getSensorState() {
        return color;
    }

    /**
     * A fresh scene has color -1, so this returns false both when the state is unset and when it
     * is closed (0); getSensorState tells the two apart.
     */
    public boolean isOpen() {
        return color == 1;
    }
}
