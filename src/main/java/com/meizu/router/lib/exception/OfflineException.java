/*
 * Router exception with a fixed message saying the router is offline.
 */
package com.meizu.router.lib.exception;

public class OfflineException extends RouterException {

    public OfflineException() {
        super("The router is offline.");
    }
}
