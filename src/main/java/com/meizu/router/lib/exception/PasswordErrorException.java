/*
 * Router exception with a fixed message reporting an invalid password.
 */
package com.meizu.router.lib.exception;

public class PasswordErrorException extends RouterException{

    public PasswordErrorException() {
        super("Password is invalid.");
    }
}
