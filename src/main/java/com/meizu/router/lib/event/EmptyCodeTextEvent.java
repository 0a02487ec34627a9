/*
 * Code-text event whose protected constructor fixes code 0 and null text.
 */
package com.meizu.router.lib.event;

import android.util.SparseArray;

public class EmptyCodeTextEvent extends CodeTextEvent {
    private static final SparseArray<EmptyCodeTextEvent> cache = new SparseArray<>(25);

    protected EmptyCodeTextEvent() {
        super(0, null);
    }
}
