package com.dalbelia.bankcard.lisence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalbelia.lisence.Common;

import java.io.File;

/**
 * Reads the licence record of one device from a licence database file (table wt_lsc, encrypted
 * wt_content "sno,cdkey,types,dates,counts,deviceId"). Null when the file or the device's record
 * is missing.
 */
public class AuthFileReadDB {

    public static String[] readAuthFromDb(String filePath, String deviceId) {
        if (filePath == null || !new File(filePath).exists()) {
            return null;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
            cursor = database.rawQuery("select wt_content from wt_lsc", null);
            while (cursor.moveToNext()) {
                String[] fields = Common.decryptText(cursor.getString(0)).split(",");
                if (fields.length >= 6 && fields[5].equals(deviceId)) {
                    return fields;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return null;
    }
}
