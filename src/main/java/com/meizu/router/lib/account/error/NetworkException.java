/*
 * A message-less account error; only the implicit no-argument constructor exists.
 */
package com.meizu.router.lib.account.error;

public class NetworkException extends AccountException {
}
