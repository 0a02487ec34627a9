/*
 * Router exception carrying a fixed message about an invalid token.
 */
package com.meizu.router.lib.exception;

public class LanUnreachableException extends RouterException{

    public LanUnreachableException() {
        super("Invalid token.");
    }
}
