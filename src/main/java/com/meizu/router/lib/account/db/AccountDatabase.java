package com.meizu.router.lib.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meizu.router.lib.account.model.UserAccount;
import com.meizu.router.lib.net.Log;

/**
 * Process-wide single instance over the "account_db" SQLite file, which holds one account table.
 */
public class AccountDatabase {

    private class AccountDbHelper extends SQLiteOpenHelper {

        public AccountDbHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
        {
            super(paramContext, paramString, paramCursorFactory, paramInt);
        }

        public void onCreate(SQLiteDatabase paramSQLiteDatabase)
        {
            paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS account( _id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, account_name TEXT, nick_name TEXT, icon_url TEXT, userid TEXT, token TEXT NOT NULL, refresh_token TEXT, expiration_time LONG)");
        }

        public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
        {
            // Any version change drops the table, so every stored account is lost and nothing is
            // migrated.
            paramSQLiteDatabase.execSQL("DROP TABLE account");
            onCreate(paramSQLiteDatabase);
        }
    }


    private AccountDatabase(Context paramContext)
    {
        this.context = paramContext;
        // Version 2; raising it runs onUpgrade and wipes the table.
        this.helper = new AccountDbHelper(this.context, "account_db", null, 2);
    }

    /**
     * Reads the row the cursor is on; a null cursor gives null. The column-to-field pairs must
     * stay the mirror of toValues and toPartialValues, or saved values come back through the wrong
     * setters.
     */
    public static UserAccount fromCursor(Cursor paramCursor)
    {
        UserAccount localUserAccount = null;
        if (paramCursor != null)
        {
            localUserAccount = new UserAccount();
            localUserAccount.setId(paramCursor.getInt(paramCursor.getColumnIndex("_id")));
            localUserAccount.setAccountType(paramCursor.getString(paramCursor.getColumnIndex("type")));
            localUserAccount.setUserName(paramCursor.getString(paramCursor.getColumnIndex("account_name")));
            localUserAccount.setNickname(paramCursor.getString(paramCursor.getColumnIndex("nick_name")));
            localUserAccount.setOpenId(paramCursor.getString(paramCursor.getColumnIndex("userid")));
            localUserAccount.setAvatar(paramCursor.getString(paramCursor.getColumnIndex("icon_url")));
            localUserAccount.setAccessToken(paramCursor.getString(paramCursor.getColumnIndex("token")));
            localUserAccount.setRefreshToken(paramCursor.getString(paramCursor.getColumnIndex("refresh_token")));
            localUserAccount.setExpiresAt(paramCursor.getLong(paramCursor.getColumnIndex("expiration_time")));
        }
        return localUserAccount;
    }

    /**
     * The first Context passed is kept for the life of the process; later ones are ignored.
     */
    public static AccountDatabase getInstance(Context paramContext)
    {
        synchronized (AccountDatabase.class)
        {
            if (instance == null)
                instance = new AccountDatabase(paramContext);
            return instance;
        }
    }

    /**
     * Writes every field, nulls included. Since type and token are NOT NULL, an account whose
     * getAccountType() or getAccessToken() is null is rejected on insert.
     */
    private static ContentValues toValues(UserAccount paramUserAccount)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("type", paramUserAccount.getAccountType());
        localContentValues.put("account_name", paramUserAccount.getUserName());
        localContentValues.put("nick_name", paramUserAccount.getNickname());
        localContentValues.put("userid", paramUserAccount.getOpenId());
        localContentValues.put("icon_url", paramUserAccount.getAvatar());
        localContentValues.put("token", paramUserAccount.getAccessToken());
        localContentValues.put("refresh_token", paramUserAccount.getRefreshToken());
        localContentValues.put("expiration_time", Long.valueOf(paramUserAccount.getExpiresAt()));
        return localContentValues;
    }

    // Only the fields that are set, so an update leaves the other columns untouched.
    private static ContentValues toPartialValues(UserAccount paramUserAccount)
    {
        ContentValues localContentValues = new ContentValues();
        // Null strings are skipped, so an update can never clear a column.
        if (paramUserAccount.getAccountType() != null)
            localContentValues.put("type", paramUserAccount.getAccountType());
        if (paramUserAccount.getUserName() != null)
            localContentValues.put("account_name", paramUserAccount.getUserName());
        if (paramUserAccount.getNickname() != null)
            localContentValues.put("nick_name", paramUserAccount.getNickname());
        if (paramUserAccount.getOpenId() != null)
            localContentValues.put("userid", paramUserAccount.getOpenId());
        if (paramUserAccount.getAvatar() != null)
            localContentValues.put("icon_url", paramUserAccount.getAvatar());
        if (paramUserAccount.getAccessToken() != null)
            localContentValues.put("token", paramUserAccount.getAccessToken());
        if (paramUserAccount.getRefreshToken() != null)
            localContentValues.put("refresh_token", paramUserAccount.getRefreshToken());
        // Zero stands for "not set", so an update can never write an expiration of 0.
        if (0L != paramUserAccount.getExpiresAt())
            localContentValues.put("expiration_time", Long.valueOf(paramUserAccount.getExpiresAt()));
        return localContentValues;
    }

    /**
     * Returns the number of rows removed; a null type deletes nothing and returns 0.
     */
    public int deleteByType(String paramString)
    {
        int i = 0;
        if (paramString != null)
        {
            SQLiteDatabase localSQLiteDatabase = this.helper.getWritableDatabase();
            if (localSQLiteDatabase != null)
                i = localSQLiteDatabase.delete("account", "type=?", new String[] { paramString });
        }
        return i;
    }

    public long insertAccount(UserAccount paramUserAccount)
    {
        long l = -1L;
        if (paramUserAccount != null)
        {
            SQLiteDatabase localSQLiteDatabase = this.helper.getWritableDatabase();
            if (localSQLiteDatabase != null)
            {
                // Deleting rows of the new account's type first keeps at most one row per type. If
                // the insert then fails, the old row is already gone.
                deleteByType(paramUserAccount.getAccountType());
                // Gives the new row id, or -1 when SQLite rejects the row, e.g. a NOT NULL column
                // got null.
                l = localSQLiteDatabase.insert("account", null, toValues(paramUserAccount));
                // AUTOINCREMENT ids start at 1, so only a positive result is a real id; it is
                // narrowed to int for setId.
                if (l > 0L)
                    paramUserAccount.setId((int)l);
            }
        }
        return l;
    }

    /**
     * Returns null when no row has this id or reading fails; the cursor is closed either way.
     */
    public UserAccount queryById(int paramInt)
    {
        UserAccount localObject = null;
        SQLiteDatabase localSQLiteDatabase = this.helper.getReadableDatabase();
        if (localSQLiteDatabase != null)
        {
            Cursor localCursor = localSQLiteDatabase.query("account", null, "_id=?", new String[] { String.valueOf(paramInt) }, null, null, null);
            if (localCursor != null)
            {
                try
                {
                    if (localCursor.moveToNext()) {
                        localObject = fromCursor(localCursor);
                    }
                }
                catch (Exception localException)
                {
                    Log.errorLog.printException("AccountDatabaseHelper", "getAccount:", localException);
                }finally{
                    localCursor.close();
                }
            }
        }
        return localObject;
    }

    /**
     * Returns the rows changed, 0 when no row has the account's id. If every field is unset the
     * values are empty, and Android's update throws IllegalArgumentException.
     */
    public int updateAccount(UserAccount paramUserAccount)
    {
        int i = 0;
        if (paramUserAccount != null)
        {
            SQLiteDatabase localSQLiteDatabase = this.helper.getWritableDatabase();
            if (localSQLiteDatabase != null)
                i = localSQLiteDatabase.update("account", toPartialValues(paramUserAccount), "_id=?", new String[] { String.valueOf(paramUserAccount.getId()) });
        }
        return i;
    }

    private AccountDbHelper helper;
    private Context context;
    private static AccountDatabase instance;
}
