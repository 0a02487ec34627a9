package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Asks to change the mesh password from oldPassword to password. toString leaves both out.
 */
public class PasswordChangeCtrlEvent implements Marker {
    public final String oldPassword;
    public final String password;

    public PasswordChangeCtrlEvent(String oldPassword, String password) {
        this.oldPassword = oldPassword;
        this.password = password;
    }

    @Override
    public String toString() {
        return "PasswordChangeCtrlEvent";
    }
}
