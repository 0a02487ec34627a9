/*
 * Root of the account errors; a checked exception with an optional message.
 */
package com.meizu.router.lib.account.error;

public class AccountException extends Exception {

    public AccountException() {
        super();
    }

    public AccountException(String msg) {
        super(msg);
    }
}
