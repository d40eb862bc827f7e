/*
 * Opens the app's SQLite database at schema version 1 and, on first creation only, makes the
 * washid_info table, one order id per row in washIDs, which WashDetailActivity looks up by that
 * column.
 */
package com.zenvora.xiacipaizhao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the orders whose WeChat notice was sent, in washid_info.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * The database file name; a different name would open a separate, empty database.
     */
    private static final String DB_NAME = "xiaci.db";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table washid_info(id integer primary key autoincrement, washIDs text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
