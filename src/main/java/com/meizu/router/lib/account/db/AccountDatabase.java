/*
 * Stores signed-in user accounts in one SQLite table, "account", through a single shared instance
 * got from getInstance. The inner helper creates the table, and on any version change it drops the
 * table and builds it again. insertAccount replaces any row of the same account type and writes
 * the new row id back into the object. updateAccount writes only the fields that are set, matching
 * on that id. queryById maps a row back to a UserAccount through fromCursor.
 */
package com.meizu.router.lib.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meizu.router.lib.account.model.UserAccount;
import com.meizu.router.lib.net.Log;

public class AccountDatabase {

    /**
     * Opens the database file and creates the schema; SQLiteOpenHelper calls onCreate on a new
     * file and onUpgrade when the stored version differs from the version passed in.
     */
    private class AccountDbHelper extends SQLiteOpenHelper {

        public AccountDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        public void onCreate(SQLiteDatabase db)
        {
            // IF NOT EXISTS lets onUpgrade call this again after its drop. Under SQLite's
            // type-affinity rules the declared type LONG gives expiration_time NUMERIC affinity,
            // so it still holds whole numbers.
            db.execSQL("CREATE TABLE IF NOT EXISTS account( _id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, account_name TEXT, nick_name TEXT, icon_url TEXT, userid TEXT, token TEXT NOT NULL, refresh_token TEXT, expiration_time LONG)");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Every version change throws away all stored accounts, so users must sign in again
            // after it.
            db.execSQL("DROP TABLE account");
            onCreate(db);
        }
    }


    private AccountDatabase(Context context)
    {
        this.context = context;
        // The file name and version 2 are fixed here; raising the version triggers onUpgrade and
        // wipes the table.
        this.helper = new AccountDbHelper(this.context, "account_db", null, 2);
    }

    /**
     * Reads the row the cursor is already on; the caller positions and closes the cursor. It
     * returns null only for a null cursor.
     */
    public static UserAccount fromCursor(Cursor cursor)
    {
        UserAccount account = null;
        if (cursor != null)
        {
            account = new UserAccount();
            // The cursor must include every column read here; queryById passes a null projection,
            // which selects them all.
            account.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            account.setAccountType(cursor.getString(cursor.getColumnIndex("type")));
            account.setUserName(cursor.getString(cursor.getColumnIndex("account_name")));
            account.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
            account.setOpenId(cursor.getString(cursor.getColumnIndex("userid")));
            account.setAvatar(cursor.getString(cursor.getColumnIndex("icon_url")));
            account.setAccessToken(cursor.getString(cursor.getColumnIndex("token")));
            account.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
            account.setExpiresAt(cursor.getLong(cursor.getColumnIndex("expiration_time")));
        }
        return account;
    }

    /**
     * Only the first caller's Context is kept, because later calls return the existing instance.
     * The lock stops two threads from each building one.
     */
    public static AccountDatabase getInstance(Context context)
    {
        synchronized (AccountDatabase.class)
        {
            if (instance == null)
                instance = new AccountDatabase(context);
            return instance;
        }
    }

    /**
     * Writes every field, nulls included. Since type and token are NOT NULL, an account whose
     * getAccountType() or getAccessToken() is null is rejected on insert.
     */
    private static ContentValues toValues(UserAccount account)
    {
        ContentValues values = new ContentValues();
        values.put("type", account.getAccountType());
        values.put("account_name", account.getUserName());
        values.put("nick_name", account.getNickname());
        values.put("userid", account.getOpenId());
        values.put("icon_url", account.getAvatar());
        values.put("token", account.getAccessToken());
        values.put("refresh_token", account.getRefreshToken());
        values.put("expiration_time", Long.valueOf(account.getExpiresAt()));
        return values;
    }

    // Only the fields that are set, so an update leaves the other columns untouched.
    private static ContentValues toPartialValues(UserAccount account)
    {
        ContentValues values = new ContentValues();
        if (account.getAccountType() != null)
            values.put("type", account.getAccountType());
        if (account.getUserName() != null)
            values.put("account_name", account.getUserName());
        if (account.getNickname() != null)
            values.put("nick_name", account.getNickname());
        if (account.getOpenId() != null)
            values.put("userid", account.getOpenId());
        if (account.getAvatar() != null)
            values.put("icon_url", account.getAvatar());
        if (account.getAccessToken() != null)
            values.put("token", account.getAccessToken());
        if (account.getRefreshToken() != null)
            values.put("refresh_token", account.getRefreshToken());
        if (0L != account.getExpiresAt())
            values.put("expiration_time", Long.valueOf(account.getExpiresAt()));
        return values;
    }

    /**
     * Returns the number of rows deleted, or 0 when the type is null.
     */
    public int deleteByType(String type)
    {
        int i = 0;
        if (type != null)
        {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            if (db != null)
                i = db.delete("account", "type=?", new String[] { type });
        }
        return i;
    }

    public long insertAccount(UserAccount account)
    {
        // -1 stays the result when the account is null or the insert fails, since
        // SQLiteDatabase.insert returns -1 on error.
        long l = -1L;
        if (account != null)
        {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            if (db != null)
            {
                // Deleting rows of the new account's type first keeps at most one row per type. If
                // the insert then fails, the old row is already gone.
                deleteByType(account.getAccountType());
                l = db.insert("account", null, toValues(account));
                if (l > 0L)
                    account.setId((int)l);
            }
        }
        return l;
    }

    /**
     * Returns null when no row has this id or when reading throws.
     */
    public UserAccount queryById(int id)
    {
        UserAccount account = null;
        SQLiteDatabase db = this.helper.getReadableDatabase();
        if (db != null)
        {
            Cursor cursor = db.query("account", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
            if (cursor != null)
            {
                try
                {
                    // _id is the primary key, so at most one row matches and only the first is
                    // read.
                    if (cursor.moveToNext()) {
                        account = fromCursor(cursor);
                    }
                }
                catch (Exception e)
                {
                    Log.errorLog.printException("AccountDatabaseHelper", "getAccount:", e);
                }finally{
                    // The cursor is closed whether the read succeeds or throws.
                    cursor.close();
                }
            }
        }
        return account;
    }

    /**
     * Matches on getId(), so the account must hold the id set by insertAccount. It returns the
     * count of rows changed, 0 if none matched. For example, an account carrying only an id and a
     * new token changes only the token column.
     */
    public int updateAccount(UserAccount account)
    {
        int i = 0;
        if (account != null)
        {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            if (db != null)
                i = db.update("account", toPartialValues(account), "_id=?", new String[] { String.valueOf(account.getId()) });
        }
        return i;
    }

    /**
     * Created once in the constructor and reused for every read and write.
     */
    private AccountDbHelper helper;
    private Context context;
    /**
     * Shared instance set by getInstance.
     */
    private static AccountDatabase instance;
}
