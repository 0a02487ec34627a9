/*
 * Wraps a single Key entity, giving it a display name and a KeyCode. The name falls back to the
 * first alias of the code matching the key's type, and getKeyCode tries the type first and the
 * key's name only when the type is unknown.
 */
package com.meizu.meijia.irc;

import android.text.TextUtils;

import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.Key;

import java.util.List;

public final class RemoteKey {

    /**
     * Shared zero-length array that RemoteDevice.getKeys returns when a device has no keys.
     */
    static final RemoteKey[] EMPTY = new RemoteKey[0];

    private final Key key;

    public RemoteKey() {
        this.key = new Key();
    }

    public RemoteKey(KeyCode keyCode) {
        key = new Key();
        key.setType(keyCode.code);
    }

    public RemoteKey(Key key) {
        this.key = key == null ? new Key() : key;
    }

    public Key getKey() {
        return key;
    }

    public void setName(String name) {
        key.setName(name);
    }

    public void setInfrareds(List<Infrared> infrareds) {
        key.setInfrareds(infrareds);
    }

    public String getDisplayName() {
        String name = key.getName();
        return TextUtils.isEmpty(name) ? KeyCode.fromCode(key.getType()).toString() : name;
    }

    public List<Infrared> getInfrareds() {
        return key.getInfrareds();
    }

    public KeyCode getKeyCode() {
        KeyCode c = KeyCode.fromCode(key.getType());
        return c == KeyCode.UNKNOWN ? KeyCode.fromName(key.getName()) : c;
    }

    @Override
    public String toString() {
        return "MZKey{" + getDisplayName() + "}";
    }
}
