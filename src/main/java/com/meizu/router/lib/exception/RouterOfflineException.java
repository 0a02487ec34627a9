/*
 * Message-less router exception, separate from OfflineException in the class hierarchy.
 */
package com.meizu.router.lib.exception;

public class RouterOfflineException extends RouterException {

}
