/*
 * RouterException subtype carrying no message, identified only by its class.
 */
package com.meizu.router.lib.exception;

public class RouterMqttException extends RouterException {

}
