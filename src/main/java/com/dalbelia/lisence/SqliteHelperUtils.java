/*
 * Wraps SqliteHelper with three entry points: a single statement, a batch of statements in one
 * transaction, and a query returning a wt_content value. Each call gets the database from the
 * helper, wraps its work in a transaction, and closes the database before returning, so no
 * connection is kept between calls.
 */
package com.dalbelia.lisence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

public class SqliteHelperUtils {
    private SqliteHelper sqlitehelper = null;

    public SqliteHelperUtils(Context context, String db, int version) {
        if (this.sqlitehelper == null) {
            this.sqlitehelper = new SqliteHelper(this, context, db, version);
        }
    }

    /**
     * Returns true only when the statement ran on an open, writable database and the transaction
     * was marked successful. On any Exception the trace is printed, the transaction rolls back and
     * false is returned; empty or null args run the statement without bindings.
     */
    public boolean executeData(String sql, Object[] obj) {
        boolean build = false;
        SQLiteDatabase database = this.sqlitehelper.getWritableDatabase();
        database.beginTransaction();
        if (database != null) {
            try {
                if (database.isOpen() && !database.isReadOnly()) {
                    if (obj == null || obj.length <= 0) {
                        database.execSQL(sql);
                    } else {
                        database.execSQL(sql, obj);
                    }
                    build = true;
                    // Marking success before endTransaction is what makes it commit; ending
                    // without it rolls back.
                    database.setTransactionSuccessful();
                    if (database != null) {
                        database.endTransaction();
                        database.close();
                    }
                } else if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Throwable th) {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
                throw th;
            }
        } else if (database != null) {
            database.endTransaction();
            database.close();
        }
        return build;
    }

    /**
     * Runs all statements in one transaction. Without a bind list each non-null statement runs
     * bare; with one, the i-th element, an Object[], binds perSql[i], so the list must not be
     * longer than perSql. A null or empty perSql returns true without opening the database.
     */
    public boolean executeBatch(String[] perSql, List list) {
        boolean success;
        if (perSql != null && perSql.length > 0) {
            SQLiteDatabase database = this.sqlitehelper.getWritableDatabase();
            if (database != null && database.isOpen() && !database.isReadOnly()) {
                database.beginTransaction();
                try {
                    if (list == null || list.size() <= 0) {
                        for (String sql : perSql) {
                            if (sql != null) {
                                database.execSQL(sql);
                            }
                        }
                    } else {
                        Iterator iterator = list.iterator();
                        int count = 0;
                        while (iterator.hasNext()) {
                            Object[] obj = (Object[]) iterator.next();
                            if (obj == null || obj.length <= 0) {
                                database.execSQL(perSql[count]);
                                count++;
                            } else {
                                database.execSQL(perSql[count], obj);
                                count++;
                            }
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    if (database != null) {
                        database.endTransaction();
                        database.close();
                    }
                }
                success = false;
            } else {
                success = false;
            }
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Returns the wt_content column of the last row the query yields, or "" when the database is
     * unavailable, sql is null, there are no rows or the query fails. A non-empty obj is cast to
     * String[], so callers must pass a String array.
     */
    public String queryData(String sql, Object[] obj) {
        Cursor cursor = null;
        SQLiteDatabase database = this.sqlitehelper.getReadableDatabase();
        String content = "";
        if (database == null || !database.isOpen() || sql == null) {
            return content;
        }
        database.beginTransaction();
        try {
            if (obj == null || obj.length <= 0) {
                System.out.println("查询开始");
                cursor = database.rawQuery(sql, null);
                System.out.println("查询结束");
            } else {
                cursor = database.rawQuery(sql, (String[]) obj);
            }
            database.setTransactionSuccessful();
            if (cursor.getCount() > 0) {
                // Each row overwrites content, so only the last row's value survives.
                while (cursor.moveToNext()) {
                    content = cursor.getString(cursor.getColumnIndex("wt_content"));
                }
            } else if (cursor.getCount() == 0) {
                content = "";
            }
        } catch (Exception e) {
            System.out.println("异常");
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return content;
    }
}
