package com.meizu.router.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meizu.router.lib.database.DeviceUri;

/**
 * Static helpers over "home_record_table", the history of devices the user opened or switched.
 * One row per device id; recording it again moves it to the top with the new time and name.
 */
public class HistoryRecorder {

    public static void record(DeviceRecord deviceRecord, Context context) {
        ContentValues values = new ContentValues();
        values.put("time", deviceRecord.getTime());
        values.put("name", deviceRecord.getName());
        values.put("mac", deviceRecord.getMac());
        values.put("type", deviceRecord.getType());
        if (context.getContentResolver().update(DeviceUri.getTableUri("home_record_table"), values,
                "device_id=?", new String[]{String.valueOf(deviceRecord.getDeviceId())}) <= 0) {
            values.put("device_id", deviceRecord.getDeviceId());
            context.getContentResolver().insert(DeviceUri.getTableUri("home_record_table"), values);
        }
    }

    public static void save(DeviceRecord deviceRecord, Context context) {
        record(deviceRecord, context);
    }

    public static void saveRecord(DeviceRecord deviceRecord, Context context) {
        record(deviceRecord, context);
    }

    /**
     * True if any row has this device id.
     */
    public static boolean hasRecord(String deviceId, Context context) {
        Cursor cursor = context.getContentResolver().query(DeviceUri.getTableUri("home_record_table"), null,
                "device_id=?", new String[]{String.valueOf(deviceId)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /**
     * True only when at least one row was deleted.
     */
    public static boolean removeRecord(String deviceId, Context context) {
        return context.getContentResolver().delete(DeviceUri.getTableUri("home_record_table"), "device_id=?",
                new String[]{String.valueOf(deviceId)}) > 0;
    }
}
