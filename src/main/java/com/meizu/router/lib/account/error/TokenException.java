/*
 * An account error without a message; its only constructor takes no arguments.
 */
package com.meizu.router.lib.account.error;

public class TokenException extends AccountException {
}
