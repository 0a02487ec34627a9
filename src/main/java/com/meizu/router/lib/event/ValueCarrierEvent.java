/*
 * Marker event holding one final string value, which is set at construction and may be null.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class ValueCarrierEvent implements Marker {
    public final String value;

    public ValueCarrierEvent(String value) {
        this.value = value;
    }
}
