package com.fenvetix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Opening an old database through DBHelper runs its upgrade steps (through the SQLCipher stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBHelperTest {

    private Object shared;

    /**
     * DBHelper keeps one instance for the process; one made by an earlier test holds that test's
     * context (another data folder), so each test here starts without it, and ends handing it back
     * (the DAOs keep its database, which StubServerRule empties).
     */
    @Before
    public void forgetSharedHelper() throws Exception {
        shared = instance().get(null);
        instance().set(null, null);
    }

    @After
    public void restoreSharedHelper() throws Exception {
        instance().set(null, shared);
    }

    private static Field instance() throws NoSuchFieldException {
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    @Test
    public void versionOneDatabaseGetsTheLaterColumns() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "fenvetixMobile.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table t_menu_message (id integer)");
                db.execSQL("insert into t_menu_message (id) values (7)");
                db.execSQL("create table t_user (userId text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        old.close();

        net.sqlcipher.database.SQLiteDatabase db = DBHelper.getInstance(context).openWritableDatabase();

        Cursor read = db.rawQuery("select isRead from t_menu_message where id = ?", new String[] {"7"});
        assertTrue(read.moveToFirst());
        assertEquals(1, read.getInt(0));
        read.close();
        Cursor user = db.rawQuery("select * from t_user limit 0", null);
        assertTrue(user.getColumnIndex("districtName") >= 0);
        assertTrue(user.getColumnIndex("coreUserId") >= 0);
        user.close();
    }
}
