/*
 * Defines the "devices" table, which has a row id, a unique device id and a JSON details column,
 * and migrates older data when the database is upgraded. Upgrades from version 10 or lower read
 * serial and password pairs from the legacy router_detail table into RouterDevice objects and drop
 * that table. Upgrades from versions 11 to 16 reload each stored JSON record as a HomeDevice and
 * drop the devices table. The table is then recreated if missing, and every collected device is
 * written back, updating by device id or else inserting.
 */
package com.meizu.router.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices
 */
public final class DeviceTable extends DeviceUri {

	public static final String TABLE = "devices";

	/**
	 * Legacy table read and dropped only on upgrades from version 10 or lower.
	 */
	private static final String ACCOUNT_TABLE = "router_detail";

	static final String COL_DEVICE_ID = "deviceId";

	static final String COL_DETAILS = "details";

	public DeviceTable(Context context) {
		super(context, TABLE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (Log.enabled) {
			Log.logger.debug("DeviceTable", "Creating Database");
		}
		// IF NOT EXISTS lets onUpgrade call this even when the table survived the upgrade. UNIQUE
		// on the device id keeps one row per device.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY,"
				+ COL_DEVICE_ID + " TEXT UNIQUE," + COL_DETAILS + " TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		List<HomeDevice> devices = new ArrayList<HomeDevice>();
		// Upgrades from above 16 collect nothing and only make sure the table exists.
		if (oldVersion <= 10) {
			Cursor cursor = db.query(ACCOUNT_TABLE, new String[] { "sn", "password" }, null, null,
					null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					final int SN_COLUMN_INDEX = cursor.getColumnIndex("sn");
					final int PASSWORD_COLUMN_INDEX = cursor.getColumnIndex("password");

					do {
						String sn = cursor.getString(SN_COLUMN_INDEX);
						String password = cursor.getString(PASSWORD_COLUMN_INDEX);

						//转成新的RouterDevice数据
						RouterDevice device = new RouterDevice(sn);
						device.setSn(sn);
						device.setPassword(password);

						devices.add(device);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// Read errors are logged, not rethrown, so the legacy table is still dropped and
				// any rows read before the error are still migrated.
				Log.logger.error("DeviceTable", "getAccount:", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_TABLE);
		} else if (oldVersion <= 16) {
			Cursor cursor = db.query(TABLE, new String[] { COL_DETAILS }, null, null,
					null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					final int DETAILS_COLUMN_INDEX = cursor.getColumnIndex(COL_DETAILS);

					do {
						// Rows with null details, or whose JSON fromJson turns into null, are
						// skipped and lost when the table is dropped.
						if (!cursor.isNull(DETAILS_COLUMN_INDEX)) {
							HomeDevice device = HomeDevice.fromJson(cursor.getString(DETAILS_COLUMN_INDEX));
							if (device != null) {
								devices.add(device);
							}
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.logger.error("DeviceTable", "getAccount:", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Dropped so that onCreate rebuilds it with the current schema before the devices are
			// written back.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		}

		onCreate(db);

		//数据迁移
		ContentValues values = new ContentValues(2);
		// One ContentValues object is reused and cleared for each device. An update that matches
		// no row falls back to an insert.
		for (HomeDevice d : devices) {
			values.clear();
			values.put(COL_DEVICE_ID, d.getDeviceId());
			values.put(COL_DETAILS, d.toJson());

			int count = db.update(TABLE, values, COL_DEVICE_ID + "=?",
					new String[] { String.valueOf(d.getDeviceId()) });
			if (count <= 0) {
				db.insert(TABLE, null, values);
			}
		}
	}

}
