/*
 * Carries a password in a public field with no constructor, so it starts null and is set after
 * creation.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomePasswordEvent implements Marker {
    public String password;

    @Override
    public String toString() {
        return "RouterHomeGetPasswordModelEvent{" +
                "password='" + password + '\'' +
                '}';
    }
}
