/*
 * Opens or creates the license database and keeps a back-reference to its owning
 * SqliteHelperUtils; on first creation it makes wt_lsc and old_lsc, two tables with an
 * autoincrement id and a text wt_content column.
 */
package com.dalbelia.lisence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SqliteHelper extends SQLiteOpenHelper {
    final SqliteHelperUtils helperUtils;

    public SqliteHelper(SqliteHelperUtils sqliteHelperUtils, Context context, String db, int version) {
        super(context, db, null, version);
        this.helperUtils = sqliteHelperUtils;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create table IF NOT EXISTS wt_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)");
        db.execSQL("Create table IF NOT EXISTS old_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)");
        System.out.println("创建表");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
        // Only logs, so a version bump leaves the existing tables untouched.
        System.out.println("更新了");
    }
}
