/*
 * Keeps the devices followed on the home screen as rows of the home_follow_table content provider
 * table, keyed by device_id. saveFollow calls isFollowed first, then either updates the matching
 * row through updateFollow or inserts a full row. loadFollows turns every row back into a
 * DeviceRecord, and removeFollow deletes by id. Each method makes its own ContentResolver call, so
 * nothing is shared between calls.
 */
package com.meizu.router.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meizu.router.lib.database.DeviceUri;

import java.util.ArrayList;
import java.util.List;

public class HomeFollowDb {

    /**
     * Columns are looked up by name, so their order in the table does not matter. A null cursor
     * skips the loop and returns an empty list.
     */
    public static List<DeviceRecord> loadFollows(Context context) {
        List<DeviceRecord> records = new ArrayList<DeviceRecord>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DeviceUri.getTableUri("home_follow_table"), null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                DeviceRecord record = new DeviceRecord();
                record.setName(cursor.getString(cursor.getColumnIndex("name")));
                record.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
                record.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                // Only a stored 1 reads back as on; 0 or any other value means off.
                record.setSwitchOn(cursor.getInt(cursor.getColumnIndex("switch")) == 1);
                record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                records.add(record);
            }

        } catch (OutOfMemoryError e) {
            // Keep the records read so far and ask for a collection
            System.gc();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return records;
    }

    public static void saveFollow(DeviceRecord deviceRecord, Context context) {
        // For a device already followed, only time and name are rewritten; mac, type and switch
        // keep their first stored values.
        if (isFollowed(deviceRecord.getDeviceId(), context)) {
            updateFollow(deviceRecord.getTime(), deviceRecord.getDeviceId(), deviceRecord.getName(), context);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("device_id", deviceRecord.getDeviceId());
            contentValues.put("time", deviceRecord.getTime());
            contentValues.put("mac", deviceRecord.getMac());
            contentValues.put("name", deviceRecord.getName());
            contentValues.put("type", deviceRecord.getType());
            // The boolean is stored as 1 or 0 to match the == 1 test in loadFollows.
            contentValues.put("switch", deviceRecord.isSwitchOn() ? 1 : 0);
            context.getContentResolver().insert(DeviceUri.getTableUri("home_follow_table"), contentValues);
        }
    }

    public static boolean updateFollow(long time, String deviceId, String deviceName, Context context) {
        String where = String.format("%s=?", "device_id");
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("name", deviceName);
        // True only when at least one row with this device id was changed.
        return context.getContentResolver().update(DeviceUri.getTableUri("home_follow_table"),
                values, where, new String[]{String.valueOf(deviceId)}) > 0;
    }

    public static boolean isFollowed(String deviceId, Context context) {
        String where = String.format("%s=?", "device_id");
        Cursor cursor = context.getContentResolver().query(DeviceUri.getTableUri("home_follow_table"), null,
                where, new String[]{String.valueOf(deviceId)}, null);
        // The cursor is closed on both branches. A null cursor counts as not followed.
        if (cursor != null) {
            if(cursor.moveToNext()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean removeFollow(String deviceId, Context context) {
        String where = String.format("%s=?", "device_id");
        return context.getContentResolver().delete(DeviceUri.getTableUri("home_follow_table"), where,
                new String[]{String.valueOf(deviceId)}) > 0;
    }

}
