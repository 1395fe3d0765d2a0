/*
 * SQLite helper for the local database file mysearchdata.db. onCreate runs only when the file is
 * first created, and it makes table mylist with an autoincrement id and a non-null name. onUpgrade
 * does nothing, so raising VERSION leaves the existing schema unchanged.
 */
package com.mivono.parking.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserSearchDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "mysearchdata.db";
    private static final int VERSION = 1;

    public UserSearchDB(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table mylist(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(20) not null );";
        db.execSQL(sql);
        System.out.println("++++++++++++onCreate+++++++++++++");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("++++++++++++onUpgrade+++++++++++++");
    }
}
