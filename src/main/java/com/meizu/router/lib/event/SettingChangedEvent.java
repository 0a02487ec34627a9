/*
 * Names a changed setting by key and is built only through of(), which rejects empty keys.
 */
package com.meizu.router.lib.event;

import android.text.TextUtils;

import com.meizu.router.lib.base.Marker;

public class SettingChangedEvent implements Marker {
    public final String key;

    private SettingChangedEvent(String key) {
        this.key = key;
    }

    public static SettingChangedEvent of(String key) {
        // TextUtils.isEmpty is true for both null and "", so of(null) also throws
        // IllegalArgumentException.
        if(!TextUtils.isEmpty(key))
            return new SettingChangedEvent(key);
        throw new IllegalArgumentException("Empty is not supported");
    }

    @Override
    public String toString() {
        return "OnSettingChangedEvent{" +
                key +
                '}';
    }
}
