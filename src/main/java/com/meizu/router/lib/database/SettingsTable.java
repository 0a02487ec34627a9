/*
 * Defines the key/value "settings" table. An upgrade only runs the create statement, so existing
 * rows are kept and the table is added if absent.
 */
package com.meizu.router.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.router.lib.net.Log;

/**
 * Settings table
 */
public final class SettingsTable extends DeviceUri {

	public static final String TABLE = "settings";

	static final String COL_KEY = "key";

	static final String COL_VALUE = "value";

	public SettingsTable(Context context) {
		super(context, TABLE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (Log.enabled) {
			Log.logger.debug("SettingsTable", "Creating Database");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY,"
				+ COL_KEY + " TEXT," + COL_VALUE + " TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// CREATE TABLE IF NOT EXISTS leaves an existing table unchanged.
		onCreate(db);
	}

}
