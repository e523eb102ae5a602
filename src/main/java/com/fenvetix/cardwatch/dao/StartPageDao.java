/*
 * Keeps start-page advertisement records in a t_startPage table of the inherited database, keyed
 * in practice by image URL. save and updateDownloadState update or insert on imgurl, so
 * advertisement fields and the isDownload flag end up on one row; getAll and getDownloadState read
 * them back. Data methods are synchronized on the single instance, so each check-then-write pair
 * is not interrupted by another call on this object.
 */
package com.fenvetix.cardwatch.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.core.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class StartPageDao extends BaseDao {

    private static StartPageDao instance;

    private StartPageDao() {
        // Created only if missing, so data from earlier runs is kept.
        database.execSQL("create table if not exists t_startPage(id integer primary key,markid text,appver text,endtime text,begintime text,plattype text,updateTime text,title text,type text,marktitle text,content text,imgurl text,filename text,createTime text,topflag text,state text,descript text,channelid text,download text,isDownload text,value0 text,value1 text,value2 text,value3 text,value4 text)");
    }

    public static StartPageDao getInstance() {
        // Lazily built on the first call; later calls reuse the same object.
        if (instance == null) {
            instance = new StartPageDao();
        }
        return instance;
    }

    public final synchronized boolean isExist(String markid) {
        // Despite the name markid, this compares against imgurl; one or more matches means the
        // record exists.
        Cursor cursor = database.query("t_startPage", null, "imgurl = ?", new String[]{markid}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public final synchronized void save(Advertisement advertisement) {
        ContentValues values = new ContentValues();
        values.put("type", String.valueOf(advertisement.getType()));
        values.put("title", advertisement.getTitle());
        values.put("begintime", advertisement.getBeginTime());
        values.put("endtime", advertisement.getEndTime());
        values.put("filename", advertisement.getFileName());
        values.put("imgurl", advertisement.getImgUrl());
        values.put("descript", advertisement.getDescript());
        values.put("content", advertisement.getContent());
        values.put("topflag", advertisement.getTopFlag());
        // Extra goes into the download column, which getAll reads back into extra.
        values.put("download", advertisement.getExtra());
        // Update or insert on image URL; isDownload is not in values, so an existing flag is kept
        // on update.
        if (isExist(advertisement.getImgUrl())) {
            database.update("t_startPage", values, "imgurl = ?", new String[]{advertisement.getImgUrl()});
        } else {
            database.insert("t_startPage", null, values);
        }
    }

    public final synchronized List<Advertisement> getAll() {
        List<Advertisement> list = null;
        // Any exception is printed and swallowed; the method then returns null, or the rows
        // already added if the failure came partway through the loop.
        try {
            Cursor cursor = database.query("t_startPage", null, null, null, null, null, null);
            if (cursor != null) {
                list = new ArrayList<Advertisement>();
                while (cursor.moveToNext()) {
                    Advertisement advertisement = new Advertisement();
                    // Only five fields are restored; title, type, content, description and top
                    // flag are not read back.
                    advertisement.setEndTime(cursor.getString(cursor.getColumnIndex("endtime")));
                    advertisement.setBeginTime(cursor.getString(cursor.getColumnIndex("begintime")));
                    advertisement.setExtra(cursor.getString(cursor.getColumnIndex("download")));
                    advertisement.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
                    advertisement.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                    list.add(advertisement);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据image的本地路径 删除该路径下的广告
     */
    public final synchronized void deleteByFilename(String imgPath) {
        // Deletes by local file path, removing all rows with that filename.
        database.delete("t_startPage", "filename = ?", new String[]{imgPath});
    }

    public final synchronized void updateDownloadState(String downloadUrl, String isRefresh) {
        ContentValues values = new ContentValues();
        values.put("isDownload", isRefresh);
        // With no row for this URL a bare row is inserted, for example imgurl u with isDownload 0,
        // which a later save for u completes.
        if (isExist(downloadUrl)) {
            database.update("t_startPage", values, "imgurl = ?", new String[]{downloadUrl});
        } else {
            values.put("imgurl", downloadUrl);
            database.insert("t_startPage", null, values);
        }
    }

    public final synchronized String getDownloadState(String imgurl) {
        Cursor cursor = database.query("t_startPage", new String[]{"isDownload"}, "imgurl = ?", new String[]{imgurl},null, null, null);
        String state = null;
        if (cursor!=null) {
            // Keeps the last matching row's value; the result is null when no row matches.
            while (cursor.moveToNext()) {
                state = cursor.getString(cursor.getColumnIndex("isDownload"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return state;
    }

}
