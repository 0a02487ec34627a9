/*
 * Defines the home_record_table schema in the shared provider database and orders its query
 * results newest first by time.
 */
package com.meizu.router.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.router.lib.database.DeviceUri;
import com.meizu.router.lib.net.Log;

public class HomeRecordTable extends DeviceUri {
	
	HomeRecordTable(Context context) {
		super(context, HomeRecordTable.TABLE_ID);
	}
	
	@Override
	public void create(SQLiteDatabase db) {
		if (Log.enabled) {
			Log.traceLog.debug(TAG, "Creating Database");
		}
		// The columns are the same as HomeFollowTable's without switch. IF NOT EXISTS makes a
		// repeat call a no-op on an existing table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ID + " (" +
				"_id INTEGER PRIMARY KEY," +
				"device_id TEXT," +
				"time LONG," +
				"mac TEXT," +
				"type INTEGER," +
				"name TEXT);");
	}
	
	@Override
	protected String getSortOrder() {
		// Default ordering, so the most recent time value comes first.
		return "time DESC";
	}
	
	private static final String TAG = "HomeRecordTable";
	public static final String TABLE_ID = "home_record_table";
}
