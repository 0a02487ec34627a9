/*
 * Builds coded events that carry either a text value or an immutable copy of a device list, never
 * both. An empty text or a null or empty list yields a shared per-code instance with empty text
 * and a null list, kept in a SparseArray. Any other input builds a fresh event. Code-only events
 * are reused objects, so the same code always gives back the same instance.
 */
package com.meizu.router.lib.event;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.List;

import com.google.common.collect.ImmutableList;
import com.meizu.router.lib.device.HomeDevice;

public class CodedListEvent extends CodeTextEvent {
    // Shared instances for events that carry only a code
    private static final SparseArray<CodedListEvent> cache2 = new SparseArray<>(22);

    public final List<HomeDevice> items;

    /**
     * A null list stays null; only a non-null list is passed through ImmutableList.copyOf.
     */
    private CodedListEvent(int code, String value, List<? extends HomeDevice> items) {
        super(code, value);
        if(items == null)
            this.items = null;
        else
            this.items = ImmutableList.copyOf(items);
    }

    /**
     * Looks up first and inserts on a miss: for code 5 the first call stores a new event, and
     * later calls return that same object.
     */
    public static CodedListEvent getCached(int code) {
        CodedListEvent cached = cache2.get(code);
        if (cached == null) {
            cached = new CodedListEvent(code, "", null);
            cache2.put(code, cached);
        }
        return cached;
    }

    public static CodedListEvent withText(int code, String value) {
        if (TextUtils.isEmpty(value))
            return getCached(code);
        return new CodedListEvent(code, value, null);
    }

    /**
     * A non-empty list gets empty text, so list events never carry a message.
     */
    public static CodedListEvent withList(int code, List<? extends HomeDevice> items) {
        if(items == null || items.isEmpty())
            return getCached(code);
        return new CodedListEvent(code, "", items);
    }
}
