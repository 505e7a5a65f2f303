/*
 * Keeps the accounts used on the device in one SQLite table of account, password and last-use
 * time, through a single helper per application context. save writes with insert-or-replace, so
 * update and add behave the same. Each write refreshes the time column that findAllByTimeOrder
 * sorts on. The reserved key "cur" lives in the same table: findAllByTimeOrder filters it out,
 * while findPassword reads it like any other key.
 */
package com.oblalio.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalio.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts used on this device with their saved passwords and last-use time. The row "cur" holds
 * the name of the current account in its password column.
 */
public class UserDao extends SQLiteOpenHelper {

    private static final String TABLE = "user";
    private static final String CUR = "cur";
    private static UserDao sInstance;

    private final Context mContext;

    private UserDao(Context context) {
        super(context, "oblalio_user.db", null, 1);
        mContext = context;
    }

    public static synchronized UserDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A call whose application context differs from the stored one replaces the shared
        // instance.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new UserDao(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, which lets CONFLICT_REPLACE in save overwrite an existing
        // row instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, password TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The saved password of the account ("cur": the current account name), "" if unknown. */
    public synchronized String findPassword(String account) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT password FROM " + TABLE + " WHERE account = ?", new String[]{account});
        try {
            // No matching row gives null here, and so does a row whose password is NULL; the next
            // line turns both into "".
            String password = cursor.moveToFirst() ? cursor.getString(0) : null;
            return password == null ? "" : password;
        } finally {
            cursor.close();
        }
    }

    public synchronized boolean findUserAccount(String account) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE + " WHERE account = ?", new String[]{account});
        try {
            // Because account is the primary key, at most one row can match.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Saves the password and marks the account as used now; inserts the row if missing. */
    public void update(String account, String password) {
        save(account, password);
    }

    public void add(String account, String password) {
        save(account, password);
    }

    private synchronized void save(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("time", System.currentTimeMillis());
        // REPLACE deletes the old row and inserts a new one, so the account gets a fresh rowid and
        // time, which moves it to the front of findAllByTimeOrder.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The real accounts (not "cur"), last used first. */
    public synchronized List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT account, password FROM " + TABLE
                + " WHERE account != ? ORDER BY time DESC, rowid DESC", new String[]{CUR});
        try {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1) == null ? "" : cursor.getString(1));
                list.add(userInfo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
