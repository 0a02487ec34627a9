package com.meizu.router.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One table of a DatabaseProvider. The provider binds every table to its open helper and routes
 * content://AUTHORITY/&lt;table&gt;[/&lt;_id&gt;] to the table of that name.
 */
public abstract class DeviceUri {

	/** Authority the manifest registers AppProvider under. */
	public static final String AUTHORITY = "com.meizu.meijia.provider";

	private final String tableName;

	private SQLiteOpenHelper openHelper;

	public DeviceUri(Context context, String tableName) {
		// The context is not kept: AppProvider builds its tables before the application is created.
		this.tableName = tableName;
	}

	public static Uri getTableUri(String tableName) {
		return Uri.parse("content://" + AUTHORITY + "/" + tableName);
	}

	public static Uri getContentUri(String tableName) {
		return getTableUri(tableName);
	}

	public static Uri forTable(String tableName) {
		return getTableUri(tableName);
	}

	public final String getTableName() {
		return tableName;
	}

	final void setOpenHelper(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	/*
	 * Tables override one of three hook pairs: onCreate/onUpgrade, create/upgrade or
	 * createTables/upgradeTables. Each default passes on to the next name, so whichever one a
	 * table overrides is the one that runs.
	 */
	public void onCreate(SQLiteDatabase db) {
		create(db);
	}

	public void create(SQLiteDatabase db) {
		createTables(db);
	}

	public void createTables(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgrade(db, oldVersion, newVersion);
	}

	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeTables(db, oldVersion, newVersion);
	}

	/**
	 * By default an upgrade only creates the table if it is missing; existing rows stay.
	 */
	public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * Used when a query passes no sort order. Null keeps SQLite's order.
	 */
	protected String getSortOrder() {
		return null;
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return openHelper.getReadableDatabase().query(tableName, projection, selection, selectionArgs,
				null, null, sortOrder != null ? sortOrder : getSortOrder());
	}

	public long insert(ContentValues values) {
		return openHelper.getWritableDatabase().insert(tableName, null, values);
	}

	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return openHelper.getWritableDatabase().update(tableName, values, selection, selectionArgs);
	}

	public int delete(String selection, String[] selectionArgs) {
		return openHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);
	}
}
