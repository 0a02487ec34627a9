/*
 * Immutable event carrying a new password string, with a toString that shows it.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class PasswordChangedEvent implements Marker {
    public final String password;

    public PasswordChangedEvent(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // A null password prints as 'null' inside the quotes.
        return "BleOnPasswordChangedEvent{" +
                "password='" + password + '\'' +
                '}';
    }
}
