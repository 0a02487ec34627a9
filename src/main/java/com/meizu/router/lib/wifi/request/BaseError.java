/*
 * Marker-typed error that keeps one message string, set at construction, in a private final field.
 */
package com.meizu.router.lib.wifi.request;

import com.meizu.router.lib.base.Marker;

public class BaseError implements Marker {
    private final String message;

    public BaseError(String message) {
        this.message = message;
    }
}
