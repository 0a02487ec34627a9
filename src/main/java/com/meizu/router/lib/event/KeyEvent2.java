package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Carries the focused device address; an empty or null address means no device has focus.
 */
public class KeyEvent2 implements Marker {
    public final String address;

    protected KeyEvent2(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Logs show the subclass name.
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                '}';
    }
}
