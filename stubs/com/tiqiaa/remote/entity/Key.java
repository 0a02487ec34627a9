// Stand-in for the IR SDK's key bean (outside code not served by any registry).
package com.tiqiaa.remote.entity;

import java.util.List;

/**
 * type is the app's KeyCode.code; -1 marks a key with no type (or one the app invalidated).
 */
public class Key {

    /** Key types (the app's KeyCode.code values) that change an air conditioner's state. */
    public static final int POWER = 800;
    public static final int TEMP_UP = 811;
    public static final int TEMP_DOWN = 812;
    public static final int MODE = 832;
    public static final int WIND_AMOUNT = 833;
    public static final int WIND_HORIZONTAL = 834;
    public static final int WIND_VERTICAL = 835;
    public static final int AIR_WIND_DIRECT = 870;
    public static final int AIR_TIME = 876;

    private int type = -1;
    private String name;
    private List<Infrared> infrareds;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Infrared> getInfrareds() {
        return infrareds;
    }

    public void setInfrareds(List<Infrared> infrareds) {
        this.infrareds = infrareds;
    }
}
