/*
 * Base for data-access classes: each instance gets the application context and opens the writable
 * SQLCipher database through the shared DBHelper.
 */
package com.fenvetix.core.dao;

import android.content.Context;

import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.library.DBHelper;
import com.fenvetix.library.util.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseDao {
    private Context context;
    public SQLiteDatabase database;

    public BaseDao() {
        try {
            context = LibApplicationEx.getInstance();
            if (database == null) {
                database = DBHelper.getInstance(context).openWritableDatabase();
            }
        } catch (Exception e) {
            e.toString();
            LogUtil.log();
        }
    }

}
