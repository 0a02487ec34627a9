/*
 * Extends Exception directly, so catching RouterException does not catch it.
 */
package com.meizu.router.lib.exception;

public class RouterCheckedException extends Exception {

}
