/*
 * Stores and reads back one device's scene settings as rows of ir_scene_record_table through the
 * content resolver, keyed by the device_id column. saveRecord uses hasRecord to choose between
 * updateRecord and a fresh insert, and both write paths build their columns with toValues.
 * queryRecords reads the same columns back into Scene objects, so the pairing of columns to fields
 * in toValues and queryRecords must change together.
 */
package com.meizu.router.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meizu.router.lib.database.DeviceUri;
import com.meizu.router.lib.device.Scene;

import java.util.ArrayList;
import java.util.List;

public class SceneRecordDao {

    // save all information at one time
    public static void saveRecord(String deviceId, Scene scene, Context context) {

        // The check and the write are two separate resolver calls, and a device that already has a
        // record goes to updateRecord.
        if (hasRecord(deviceId, context)) {
            updateRecord(deviceId, scene, context);
        } else {
            ContentValues values = toValues(scene);
            // toValues leaves out device_id, so it is added only for the insert, and an update
            // keeps the row's existing key.
            values.put("device_id", deviceId);
            context.getContentResolver().insert(DeviceUri.forTable("ir_scene_record_table"), values);
        }
    }

    public static boolean hasRecord(String deviceIdNo, Context context) {
        String selection = "device_id=?";
        Cursor c = context.getContentResolver().query(DeviceUri.forTable("ir_scene_record_table"), null, selection, new String[]{deviceIdNo}, null);

        // A null cursor counts as no record, and the cursor is closed on both the found and the
        // not-found paths.
        if (c != null) {
            if (c.moveToNext()) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    public static boolean updateRecord(String deviceId, Scene scene, Context context) {

        String where = "device_id=?";
        ContentValues values = toValues(scene);

        // Every row with this device_id is rewritten, and the result is true when at least one row
        // changed and false when none matched.
        int result = context.getContentResolver().update(DeviceUri.forTable("ir_scene_record_table"), values, where, new String[]{deviceId});
        return result > 0;
    }

    /** The scene's columns, stamped with the current millis. */
    private static ContentValues toValues(Scene scene) {
        ContentValues values = new ContentValues();
        // The time column is refreshed on each save, but queryRecords never reads it back.
        values.put("time", System.currentTimeMillis());
        values.put("sensor_type", scene.getMode());
        values.put("higher_remote_id", scene.getDescription());
        values.put("lower_remote_id", scene.getNote());
        values.put("higher_key_index", scene.getStartHour());
        values.put("lower_key_index", scene.getStartMinute());
        values.put("higher_value", scene.getBrightness());
        values.put("lower_value", scene.getSaturation());
        // Stored as 1 or 0, and queryRecords treats only 1 as enabled.
        values.put("valid", scene.isEnabled() ? 1 : 0);
        values.put("air_higher_mode", scene.getExtra());
        values.put("air_higher_power", scene.getReserveV());
        values.put("air_higher_temp", scene.getReserveU());
        values.put("air_lower_mode", scene.getEndMinute());
        values.put("air_lower_power", scene.getWeekMask());
        values.put("air_lower_temp", scene.getEndHour());
        return values;
    }

    public static List<Scene> queryRecords(String device_id, Context context) {

        Cursor c = null;
        List<Scene> scenes = new ArrayList<>();

        try {

            //SELECT * FROM ir_scene_record_table where device_id = <device_id>
            String selection = "device_id=?";
            c = context.getContentResolver().query(DeviceUri.forTable("ir_scene_record_table"), null, selection, new String[]{device_id}, null);

            // With no matching rows or a null cursor the method returns an empty list, never null.
            while (c != null && c.moveToNext()) {

                Scene mScene = new Scene(0);
                // getColumnIndex returns -1 for a missing column, so these reads rely on the table
                // having every column that toValues writes.
                mScene.setMode(c.getInt(c.getColumnIndex("sensor_type")));
                mScene.setDescription(c.getString(c.getColumnIndex("higher_remote_id")));
                mScene.setNote(c.getString(c.getColumnIndex("lower_remote_id")));
                mScene.setStartHour(c.getInt(c.getColumnIndex("higher_key_index")));
                mScene.setStartMinute(c.getInt(c.getColumnIndex("lower_key_index")));
                mScene.setBrightness(c.getInt(c.getColumnIndex("higher_value")));
                mScene.setSaturation(c.getInt(c.getColumnIndex("lower_value")));

                mScene.setExtra(c.getInt(c.getColumnIndex("air_higher_mode")));
                mScene.setReserveV(c.getInt(c.getColumnIndex("air_higher_power")));
                mScene.setReserveU(c.getInt(c.getColumnIndex("air_higher_temp")));
                mScene.setEndMinute(c.getInt(c.getColumnIndex("air_lower_mode")));
                mScene.setWeekMask(c.getInt(c.getColumnIndex("air_lower_power")));
                mScene.setEndHour(c.getInt(c.getColumnIndex("air_lower_temp")));

                mScene.setEnabled(c.getInt(c.getColumnIndex("valid")) == 1);

                scenes.add(mScene);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        } finally {
            // The cursor is closed on every exit, including after the caught error.
            if (c != null) {
                c.close();
            }
        }

        return scenes;
    }
}
