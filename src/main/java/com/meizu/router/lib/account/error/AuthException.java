/*
 * AccountRequestProxy raises this, without a message, when the account server answers HTTP 400 or
 * 401.
 */
package com.meizu.router.lib.account.error;

public class AuthException extends AccountException {
}
