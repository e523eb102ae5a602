/*
 * SQLiteOpenHelper at schema version 2 that creates the wt_lsc and old_lsc tables, each with an
 * auto-increment _id and a text wt_content column. onUpgrade only logs, so raising the version
 * leaves existing tables unchanged.
 */
package com.dalbelia.bankcard.lisence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SqliteHelperUtils$SqliteHelper
  extends SQLiteOpenHelper
{
  public SqliteHelperUtils$SqliteHelper(SqliteHelperUtils utils, Context context, String name)
  {
    super(context, name, null, 2);
  }
  
  @Override
  public void onCreate(SQLiteDatabase database)
  {
    // IF NOT EXISTS keeps creation harmless if the tables are already there.
    database.execSQL("Create table IF NOT EXISTS wt_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)");
    database.execSQL("Create table IF NOT EXISTS old_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)");
    System.out.println("创建表");
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    System.out.println("更新了");
  }
}
