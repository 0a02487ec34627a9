package com.meizu.router.lib.account.error;

/**
 * Raised for HTTP 500; because it extends AuthException, catching AuthException also catches it.
 */
public class ServerException extends AuthException {
}
