/*
 * Keeps the Toggle given at construction in a public field that is never reassigned.
 */
package com.meizu.router.lib.account.api;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.constant.Toggle;

public class AccountApiImpl implements Marker {

    public final Toggle config;

    public AccountApiImpl(Toggle config) {
        this.config = config;
    }
}
