/*
 * Router exception whose default message reports a failed token fetch; custom messages allowed.
 */
package com.meizu.router.lib.exception;

public class MissingArgumentException extends RouterException {

    public MissingArgumentException() {
        super("Get token failed.");
    }

    public MissingArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
