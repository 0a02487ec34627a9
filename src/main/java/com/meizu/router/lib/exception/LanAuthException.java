/*
 * Router exception whose fixed message reports an invalid user name.
 */
package com.meizu.router.lib.exception;

public class LanAuthException extends RouterException {

    public LanAuthException() {
        super("User name is invalid.");
    }
}
