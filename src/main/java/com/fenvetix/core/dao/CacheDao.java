/*
 * Keeps one shared string key-value cache in the t_cache table, mirrored in an in-memory map. put
 * writes the map first, then inserts or updates the table row. Lookups check the map and fall back
 * to the table, copying any hit into the map. The single instance is created lazily and creates
 * its table if missing.
 */
package com.fenvetix.core.dao;

import android.content.ContentValues;

import com.fenvetix.library.util.StringUtil;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.Cursor;

/**
 * key-value缓存
 */
public class CacheDao extends BaseDao {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CacheDao instance = null;
    private static final String CREATE_TABLE_SQL;

    private static final String TABLE_NAME = "t_cache";
    private static final String KEY_COLUMN_NAME = "key";
    private static final String DATA_COLUMN_NAME = "cache_data";

    static {
        // Yields: create table if not exists t_cache (key TEXT PRIMARY KEY,cache_data Text).
        CREATE_TABLE_SQL = MessageFormat.format(
                "create table if not exists {0} ({1} TEXT PRIMARY KEY,{2} Text)",
                TABLE_NAME, KEY_COLUMN_NAME,
                DATA_COLUMN_NAME);

    }

    private final Map memoryCache = new ConcurrentHashMap();

    private CacheDao() {
        super();
        database.execSQL(CREATE_TABLE_SQL);
    }

    public static CacheDao getInstance() {
        if (instance == null) {
            synchronized (CacheDao.class) {
                if (instance == null) {
                    instance = new CacheDao();
                }
            }
        }
        return instance;
    }

    public final synchronized boolean put(String key, String value) {
        // Null or empty keys and values are refused with false, and nothing is stored.
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return false;
        }

        memoryCache.put(key, value);

        ContentValues values = buildValues(key, value);
        Cursor cursor = queryRow(key);
        try {
            // Example: a first put("a","1") finds no row and inserts, giving true unless insert
            // returns -1. A later put("a","2") updates that row and gives true when one row
            // changed.
            if (!cursor.moveToFirst()) {
                return insertRow(values) != -1;
            } else {
                // The key is already matched in the WHERE clause, so only cache_data is set.
                values.remove(KEY_COLUMN_NAME);
                return updateRow(key, values) != 0;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public final synchronized String get(String key) {
        // A missing or empty key yields an empty string.
        return getOrDefault(key, "");
    }

    public final synchronized String getOrDefault(String key,
            String defaultValue) {
        if (StringUtil.isEmpty(key)) {
            return defaultValue;
        }

        // Map hits skip the database entirely, so values put in this process are read back from
        // memory.
        if (memoryCache.containsKey(key)) {
            return (String) memoryCache.get(key);
        }

        Cursor cursor = queryRow(key);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The query selects all columns in table order, so index 1 is cache_data.
                String result = cursor.getString(1);
                memoryCache.put(key, result);
                return result;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return defaultValue;
    }

    private synchronized long insertRow(ContentValues values) {
        return database.insert(TABLE_NAME, null, values);
    }

    private synchronized int updateRow(String key, ContentValues values) {
        return database.update(
                TABLE_NAME,
                values,
                String.format(
                        "%s=?",
                        new Object[] {
                            KEY_COLUMN_NAME,
                        }),
                        new String[] {
                            key,
                        });
    }

    private synchronized Cursor queryRow(String key) {
        return database.query(
                TABLE_NAME,
                null,
                String.format(
                        "%s=?",
                        new Object[] {
                            KEY_COLUMN_NAME,
                        }),
                        new String[] {
                            key,
                        }, null, null, null);
    }

    private static ContentValues buildValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY_COLUMN_NAME, key);
        values.put(DATA_COLUMN_NAME, value);
        return values;
    }
}
