/*
 * Maps the integer device-type codes kept on a remote to named kinds, each with a short text
 * label.
 */
package com.meizu.meijia.irc;

public enum DeviceType {

    TV(1, "tv"),
    STB(5, "stb"),
    DVD(6, "dvd"),
    IPTV(10, "iptv"),
    AIR(2, "air"),
    CAMERA(7, "cam"),
    FAN(3, "fan"),
    PROJECTOR(4, "pjt"),
    LIGHT(8, "light"),
    AMPLIFIER(9, "amp"),
    OTT_BOX(11, "box"),
    OTHER(-1, "");

    public final int code;
    public final String label;

    DeviceType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static DeviceType fromCode(int code) {
        for (DeviceType t : values()) {
            if (t.code == code) return t;
        }
        // Any unlisted code, such as 12, falls back to OTHER, whose code is -1 and label is empty.
        return OTHER;
    }
}
