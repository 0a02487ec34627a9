/*
 * Marker message carrying one string in a public final field that is set once.
 */
package com.meizu.router.lib.socket.message;

import com.meizu.router.lib.base.Marker;

public class StringPayload implements Marker {
    public final String value;

    public StringPayload(String value) {
        this.value = value;
    }
}
