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

        /**
         * Fields are copied because a Message is recycled after dispatch; obj is shared, not
         * copied.
         */
        public HandleMessageEvent(Message paramMessage)
        {
            this.what = paramMessage.what;
            this.arg1 = paramMessage.arg1;
            this.arg2 = paramMessage.arg2;
            this.obj = paramMessage.obj;
        }

        public String toString()
        {
            return "OnHandleMessageEvent{what=" + this.what + ", arg1=" + this.arg1 + ", arg2=" + this.arg2 + ", obj=" + this.obj + '}';
        }
    }

    public static final byte[] EMPTY_BYTES = new byte[0];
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
     * Writes the low count bytes of the value, lowest first, and returns count so callers can
     * advance the offset. E.g. 0x1234 with count 2 gives {0x34, 0x12}.
     */
    public static int writeIntLE(int paramInt1, byte[] paramArrayOfByte, int paramInt2, int paramInt3)
    {
        for (int i = 0; i < paramInt3; i++)
        {
            paramArrayOfByte[(paramInt2 + i)] = ((byte)(0xFF & paramInt1));
            paramInt1 >>>= 8;
        }
        return paramInt3;
    }

    /**
     * Little-endian read of count bytes (1 to 4) as unsigned. E.g. {0x34, 0x12} gives 0x1234. With
     * 4 bytes, a top byte of 0x80 or more gives a negative int.
     */
    public static int readIntLE(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    {
        int result = 0;
        for (int j = 0; j < paramInt2; j++)
            result |= UnsignedBytes.toInt(paramArrayOfByte[(paramInt1 + j)]) << j * 8;
        return result;
    }

    protected abstract void run();

    /**
     * Posts count unsigned bytes read from the offset; the id is sent as its decimal string.
     */
    protected void postByteValues(byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3, int paramInt4, Boolean paramBoolean)
    {
        int[] arrayOfInt = new int[paramInt1];
        for (int i = 0; i < paramInt1; i++)
        {
            arrayOfInt[i] = readIntLE(paramArrayOfByte, paramInt2, 1);
            paramInt2++;
        }
        EventBus.post(new ValueNotification(arrayOfInt, String.valueOf(paramInt3), paramInt4, paramBoolean));
    }

    /**
     * Same as postByteValues with 2-byte little-endian values, e.g. {0x10, 0x00, 0xFF, 0xFF} gives
     * {16, 255}.
     */
    protected void postShortValues(byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3, int paramInt4, Boolean paramBoolean)
    {
        int[] arrayOfInt = new int[paramInt1];
        for (int i = 0; i < paramInt1; i++)
        {
            arrayOfInt[i] = readIntLE(paramArrayOfByte, paramInt2, 2);
            paramInt2 += 2;
            // 0xFFFF is reported as 255
            if (arrayOfInt[i] == 65535) {
                arrayOfInt[i] = 255;
            }
        }
        EventBus.post(new ValueNotification(arrayOfInt, String.valueOf(paramInt3), paramInt4, paramBoolean));
    }
}
