// Stand-in for the IR SDK's remote bean (outside code not served by any registry).
package com.tiqiaa.remote.entity;

import java.util.List;

/**
 * Stored by the app as fastjson text, so it keeps a no-arg constructor and a getter and setter per
 * field. type is the app's DeviceType.code.
 */
public class Remote {

    private String id;
    private String name;
    private String model;
    private int type;
    private Brand brand;
    private List<Key> keys;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }
}
