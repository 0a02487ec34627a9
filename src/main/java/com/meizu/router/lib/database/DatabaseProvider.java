/*
 * Serves a SQLite database through an Android ContentProvider, with one DeviceUri object per
 * table. A subclass registers tables with addTable from its constructor. onCreate then freezes the
 * list and builds an OpenHelper, which links itself to each table and forwards schema creation and
 * upgrades to every table in registration order. Each query, insert, update or delete takes the
 * first URI path segment as the table name, and a second segment narrows the call to that row's
 * _id. Calls that change rows notify the ContentResolver so cursors on the URI refresh.
 */
package com.meizu.router.lib.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseProvider extends ContentProvider {

	private final String databaseName;
	private final int version;
	/**
	 * Mutable only while subclass constructors run; onCreate replaces it with an ImmutableList, so
	 * a later addTable call throws UnsupportedOperationException.
	 */
	private List<DeviceUri> tables;
	/**
	 * Built in onCreate, so every CRUD method depends on onCreate having run first.
	 */
	private OpenHelper helper;

	public DatabaseProvider(String databaseName, int version) {
		this.databaseName = databaseName;
		this.version = version;
		tables = new ArrayList<DeviceUri>();
	}

	/**
	 * Add table
	 */
	protected final void addTable(DeviceUri table) {
		// Null tables are ignored, and duplicates are kept; findTable returns the first table with
		// a matching name.
		if (table != null) {
			tables.add(table);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = uri.getPathSegments();
		DeviceUri table = helper.findTable(args.get(0));
		if (table == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String where;
		// Example: path devices/5 with selection "key=?" and args ["a"] becomes "_id=? AND
		// (key=?)" with args ["5","a"]. The parentheses keep an OR in the caller's selection from
		// escaping the id check.
		if (args.size() > 1) {
			where = "_id=?"
					+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
			selectionArgs = prependIdArg(args.get(1), selectionArgs);
		} else {
			where = selection;
		}

		int deletedRows = table.delete(where, selectionArgs);
		// Observers are notified only when at least one row was removed.
		if (deletedRows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deletedRows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> args = uri.getPathSegments();
		DeviceUri table = helper.findTable(args.get(0));
		if (table == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		long rowId = table.insert(values);
		// Any rowId of 0 or less counts as failure and raises SQLException. On success the new id
		// is appended to the URI that was passed in.
		if (rowId > 0) {
			Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(insertedUri, null);
			return insertedUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Freezing here means the helper and the provider see the same fixed table list.
		tables = ImmutableList.copyOf(tables);
		helper = new OpenHelper(getContext(), databaseName, version, tables);
		// Returns false when no table was registered.
		return !tables.isEmpty();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> args = uri.getPathSegments();
		DeviceUri table = helper.findTable(args.get(0));
		if (table == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String where;
		if (args.size() > 1) {
			where = "_id=?"
					+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
			selectionArgs = prependIdArg(args.get(1), selectionArgs);
		} else {
			where = selection;
		}

		Cursor cursor = table.query(projection, where, selectionArgs, sortOrder);
		// The cursor refreshes whenever the URI, or a descendant if notifyChange reports one, is
		// notified.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = uri.getPathSegments();
		DeviceUri table = helper.findTable(args.get(0));
		if (table == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String where;
		if (args.size() > 1) {
			where = "_id=?"
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			selectionArgs = prependIdArg(args.get(1), selectionArgs);
		} else {
			where = selection;
		}
		int updatedRows = table.update(values, where, selectionArgs);

		if (updatedRows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updatedRows;
	}

	/**
	 * Places the id first to match the leading "_id=?" placeholder. Example: id "5" with args
	 * ["a","b"] gives ["5","a","b"]; null or empty args give ["5"].
	 */
	private static String[] prependIdArg(String id, String[] selectionArgs) {
		if (selectionArgs == null || selectionArgs.length == 0) {
			return new String[] { id };
		}
		String[] result = new String[selectionArgs.length + 1];
		result[0] = id;
		System.arraycopy(selectionArgs, 0, result, 1, selectionArgs.length);
		return result;
	}

	static final class OpenHelper extends SQLiteOpenHelper {

		private final List<DeviceUri> tables;

		protected OpenHelper(Context context, String name, int version, List<DeviceUri> tables) {
			super(context, name, null, version);
			// Each table gets a back reference so it can reach the database through this helper.
			this.tables = ImmutableList.copyOf(tables);
			for (DeviceUri table : this.tables) {
				table.setOpenHelper(this);
			}
		}

		/**
		 * Linear scan with exact, null-aware name matching. Returns null when nothing matches, and
		 * the callers turn that into IllegalArgumentException.
		 */
		public final DeviceUri findTable(String name) {
			for (DeviceUri table : tables) {
				if (TextUtils.equals(name, table.getTableName())) {
					return table;
				}
			}
			return null;
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			for (DeviceUri table : this.tables) {
				table.onCreate(db);
			}
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each table migrates itself, receiving the same old and new versions.
			for (DeviceUri table : this.tables) {
				table.onUpgrade(db, oldVersion, newVersion);
			}
		}
	}
}
