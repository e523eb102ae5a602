/*
 * Caches card package data per user and type in one cardpackage_cache table, keyed by username
 * together with values1. Each save method writes the key columns plus its own data column, then
 * updates the matching row or inserts a new one. This lets the card list, token list and the two
 * defaults share one row while each is saved separately. Each getter reads its column from the
 * matching row and returns null when none matches, and deleteCache drops a user's rows for every
 * type at once.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.platform.bean.CardCache;

public class CardPackageDao extends BaseDao
{
    private static CardPackageDao instance = null;

    /**
     * The lookup key is the pair username and values1. Of the save methods, only saveTokenList and
     * saveCardList write time.
     */
    private final String createTableSql = "create table if not exists cardpackage_cache(id integer primary key,username text,time number,cardList text,tokenList text,traffdefault text,bankdefault text,values1 text,values2 text,values3 text,values4 text,values5 text)";

    private CardPackageDao()
    {
        createTable();
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized CardPackageDao getInstance()
    {
        if (instance == null)
        {
            instance = new CardPackageDao();
        }

        return instance;
    }

    private void createTable()
    {
        this.database.execSQL(this.createTableSql);
    }

    /**
     * True when at least one row matches the user and type; it runs the same query as existsCache
     * but is public.
     */
    public synchronized final boolean hasCache(String userId, String type)
    {
        Cursor cursor = this.database.query("cardpackage_cache", null,
        		"username = ? and values1 = ?", 
                new String[] { userId, type }, 
                null, null, null);

        boolean bRet = cursor.getCount() > 0;
        cursor.close();
        return bRet;
    }

    public synchronized final String getCardList(String userId, String type) {
        Cursor cursor = this.database.query("cardpackage_cache", null, 
        		"username = ? and values1 = ?", new String[] { userId, type }, 
                null, null, null);
        String name = null;
        if (cursor != null) {
            // With several matching rows, the last row's value wins; with none, null is returned.
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("cardList"));
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    public synchronized final String getTokenList(String userId, String type) {
        Cursor cursor = this.database.query("cardpackage_cache", null, 
        		"username = ? and values1 = ?", new String[] { userId, type }, 
                null, null, null);
        String name = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("tokenList"));
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * Maps cache fields to columns: cache key to username, region to values1, expire time to time,
     * and owner to tokenList.
     */
    public synchronized final void saveTokenList(CardCache cache) {
        ContentValues values = new ContentValues();
        values.put("username", cache.getCacheKey());
        values.put("time", Long.valueOf(cache.getExpireTime()));
        values.put("tokenList", cache.getOwner());
        values.put("values1", cache.getRegion());

        if (existsCache(cache.getCacheKey(), cache.getRegion()))
        {
            // An update changes only the columns put above, so a cardList or default already
            // stored in the row survives.
            database.update("cardpackage_cache", values,
                "username = ? and values1 = ?", 
                new String[] { cache.getCacheKey(), cache.getRegion() });
        }
        else {
            this.database.insert("cardpackage_cache", null, values);
        }
    }

    public synchronized final void saveCardList(CardCache cache)
    {
        ContentValues values = new ContentValues();
        values.put("username", cache.getCacheKey());
        values.put("time", Long.valueOf(cache.getExpireTime()));
        // The content goes into cardList; the other data columns of an existing row are left as
        // they are.
        values.put("cardList", cache.getContent());
        values.put("values1", cache.getRegion());
        if (existsCache(cache.getCacheKey(), cache.getRegion()))
        {
            this.database.update("cardpackage_cache", values,
                "username = ? and values1 = ?", new String[] { cache.getCacheKey(), cache.getRegion() });
        }
        else
            this.database.insert("cardpackage_cache", null, values);
    }

    public synchronized final void saveTrafficDefault(CardCache cache)
    {
        // No time value is put, so an update keeps the stored time and a new row gets none.
        ContentValues values = new ContentValues();
        values.put("username", cache.getCacheKey());
        // The default traffic entry comes from the cache's category.
        values.put("traffdefault", cache.getCategory());
        values.put("values1", cache.getRegion());

        if (existsCache(cache.getCacheKey(), cache.getRegion()))
        {
            this.database.update("cardpackage_cache", values,
                "username = ? and values1 = ?", new String[] { cache.getCacheKey(), cache.getRegion() });
        }
        else {
            database.insert("cardpackage_cache", null, values);
        }
    }

    public synchronized final String getTrafficDefault(String userId, String type)
    {
        Cursor cursor = this.database.query("cardpackage_cache", null,
        		"username = ? and values1 = ?", new String[] { userId, type }, 
                null, null, null);
        String name = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Null when no row matches, or when the row was created by a save that did not set
                // this column.
                name = cursor.getString(cursor.getColumnIndex("traffdefault"));
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    public synchronized final void saveBankDefault(CardCache cache)
    {
        ContentValues values = new ContentValues();
        values.put("username", cache.getCacheKey());
        // The bank default comes from the cache's tag; like saveTrafficDefault, it leaves time
        // untouched.
        values.put("bankdefault", cache.getTag());
        values.put("values1", cache.getRegion());

        if (existsCache(cache.getCacheKey(), cache.getRegion()))
        {
            this.database.update("cardpackage_cache", values,
                "username = ? and values1 = ?", new String[] { cache.getCacheKey(), cache.getRegion() });
        }
        else {
            this.database.insert("cardpackage_cache", null, values);
        }
    }

    public synchronized final String getBankDefault(String userId, String type)
    {
        Cursor cursor = this.database.query("cardpackage_cache", null, 
        		"username = ? and values1 = ?", new String[] { userId, type }, 
                null, null, null);
        String name = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("bankdefault"));
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * Shared by every save method to choose between update and insert for the username and values1
     * pair.
     */
    private synchronized boolean existsCache(String userName, String type)
    {
        Cursor cursor = database.query("cardpackage_cache", 
        		null, "username = ? and values1 = ?", 
        		new String[] { userName, type }, 
                null, null, null);

        boolean bRet = cursor.getCount() > 0;
        cursor.close();
        return bRet;
    }

    public synchronized final void deleteCache(String userName)
    {
        // Matches on username alone, so the rows for every values1 type of that user are removed.
        database.delete("cardpackage_cache", 
        		"username = ?", 
        		new String[] { userName });
    }
}
