/*
 * Defines the ir_scene_record_table schema. Each row holds a device id, time and mac, a sensor
 * type, paired higher and lower values with remote ids and key indices, air power, temperature and
 * mode pairs, and valid and sync_server flags. Unlike the other provider tables, it overrides
 * upgrade so that an outdated table is replaced.
 */
package com.meizu.router.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.router.lib.database.DeviceUri;

public class IrSceneRecordTable extends DeviceUri {

    IrSceneRecordTable(Context context) {
        super(context, IrSceneRecordTable.TABLE_ID);
    }

    @Override
    public void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ID + " (" +
                "_id INTEGER PRIMARY KEY," +
                "device_id TEXT," +
                "time LONG," +
                "mac TEXT," +
                "sensor_type INTEGER," +
                "higher_value INTEGER," +
                "lower_value INTEGER," +
                "higher_remote_id TEXT," +
                "lower_remote_id TEXT," +
                "higher_key_index INTEGER," +
                "lower_key_index INTEGER," +
                "valid INTEGER," +
                "air_higher_power INTEGER," +
                "air_lower_power INTEGER," +
                "air_higher_temp INTEGER," +
                "air_lower_temp INTEGER," +
                "air_higher_mode INTEGER," +
                "air_lower_mode INTEGER," +
                "sync_server INTEGER);");
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database from version 21 or earlier loses this table's rows: dropping it lets the
        // current column set replace the old one. Later versions keep their rows.
        if(oldVersion <= 21) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ID);
        }
        // create runs on every upgrade. Its IF NOT EXISTS makes it do nothing when the table was
        // not dropped.
        create(db);
    }

    @Override
    protected String getSortOrder() {
        // Newest records by time are returned first.
        return "time DESC";
    }

    public static final String TABLE_ID = "ir_scene_record_table";
}
