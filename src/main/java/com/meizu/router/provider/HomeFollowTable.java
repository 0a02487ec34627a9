/*
 * Defines the home_follow_table schema in the shared provider database and makes its query results
 * come back newest first by the time column.
 */
package com.meizu.router.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.router.lib.database.DeviceUri;
import com.meizu.router.lib.net.Log;

public class HomeFollowTable extends DeviceUri {
	
	HomeFollowTable(Context context) {
		super(context, HomeFollowTable.TABLE_ID);
	}
	
	@Override
	public void create(SQLiteDatabase db) {
		if (Log.enabled) {
			Log.traceLog.debug(TAG, "Creating Database");
		}
		// IF NOT EXISTS leaves an existing table and its rows untouched on repeat calls. The
		// switch column is what sets it apart from HomeRecordTable.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ID + " (" +
				"_id INTEGER PRIMARY KEY," +
				"device_id TEXT," +
				"time LONG," +
				"mac TEXT," +
				"type INTEGER," +
				"switch INTEGER," +
				"name TEXT);");
	}
	
	@Override
	protected String getSortOrder() {
		// Rows with the largest time value are returned first.
		return "time DESC";
	}
	
	private static final String TAG = "HomeFollowTable";
	public static final String TABLE_ID = "home_follow_table";
}
