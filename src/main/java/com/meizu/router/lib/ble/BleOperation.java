/*
 * Base for Bluetooth LE operations: subclasses do their work in run, and timing, mode, name and
 * the last event are kept in public fields. It also gives little-endian integer helpers and posts
 * decoded byte or 16-bit values as a ValueNotification on EventBus.
 */
package com.meizu.router.lib.ble;

import android.os.Message;

import com.google.common.primitives.UnsignedBytes;
import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.event.ValueNotification;
import com.meizu.router.lib.net.EventBus;

public abstract class BleOperation extends BaseManager {

    public static class HandleMessageEvent implements com.meizu.router.lib.base.Marker
    {
        public final int arg1;
        public final int arg2;
        public final Object obj;
        public final int what;

        public HandleMessageEvent(Message message)
        {
            this.what = message.what;
            this.arg1 = message.arg1;
            this.arg2 = message.arg2;
            this.obj = message.obj;
        }

        public String toString()
        {
            return "OnHandleMessageEvent{what=" + this.what + ", arg1=" + this.arg1 + ", arg2=" + this.arg2 + ", obj=" + this.obj + '}';
        }
    }

    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * volatile so a write from one thread is seen by reads on other threads.
     */
    public volatile com.meizu.router.lib.base.Marker event;
    public long endTime;
    public int mode;
    public String name;
    public long startTime;

    public BleOperation()
    {
        this.startTime = 0L;
        this.endTime = 0L;
    }

    /**
     * Writes the low count bytes of value, least significant first; for example, 0x1234 with count
     * 2 gives 0x34 then 0x12. It returns count so callers can advance their offset, and the array
     * must have room for offset+count.
     */
    public static int writeIntLE(int value, byte[] data, int offset, int count)
    {
        for (int i = 0; i < count; i++)
        {
            data[(offset + i)] = ((byte)(0xFF & value));
            value >>>= 8;
        }
        return count;
    }

    /**
     * Reads each byte as unsigned and shifts it into place; for example, {0x34, 0x12} with count 2
     * gives 0x1234 = 4660. With count 4 and a top byte of 0x80 or more, the result is negative.
     */
    public static int readIntLE(byte[] data, int offset, int count)
    {
        int result = 0;
        for (int j = 0; j < count; j++)
            result |= UnsignedBytes.toInt(data[(offset + j)]) << j * 8;
        return result;
    }

    protected abstract void run();

    protected void postByteValues(byte[] data, int count, int offset, int id, int type, Boolean isHigher)
    {
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
        {
            // Each value is one unsigned byte, from 0 to 255.
            values[i] = readIntLE(data, offset, 1);
            offset++;
        }
        EventBus.post(new ValueNotification(values, String.valueOf(id), type, isHigher));
    }

    protected void postShortValues(byte[] data, int count, int offset, int id, int type, Boolean isHigher)
    {
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
        {
            // Each value is two bytes, least significant first, from 0 to 65535.
            values[i] = readIntLE(data, offset, 2);
            offset += 2;
            // 0xFFFF is reported as 255
            if (values[i] == 65535) {
                values[i] = 255;
            }
        }
        // The numeric id is sent as a string.
        EventBus.post(new ValueNotification(values, String.valueOf(id), type, isHigher));
    }
}
