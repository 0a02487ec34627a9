/*
 * Declares the ir_model SQLite table queried by IrDataModel: an integer key plus text columns
 * model, device and detail.
 */
package com.meizu.meijia.irc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.router.lib.database.DeviceUri;
import com.meizu.router.lib.net.Log;

public final class IrModelDatabase extends DeviceUri {
    public IrModelDatabase(Context context) {
        super(context, "ir_model");
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        if (Log.DEBUG) Log.DATABASE.debug("DeviceTable", "Creating Database");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + "ir_model" + " (_id INTEGER PRIMARY KEY,"
                + "model" + " TEXT,"
                + "device" + " TEXT,"
                + "detail" + " TEXT"
                + ");");
    }

    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 18) {
            // If the previous database version is too old, we just drop the tables
            // and recreate them in createTables
            db.execSQL("DROP TABLE IF EXISTS ir_brand");
            db.execSQL("DROP TABLE IF EXISTS ir_model");
        } else if (oldVersion < 19) {
            db.execSQL("DROP TABLE IF EXISTS ir_model");
        }

        createTables(db);
    }
}
