package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.platform.bean.User;

import org.json.JSONObject;

/**
 * The users that logged in on this phone (t_user): the last one saved is the login user, whose
 * gesture password digest is kept beside it.
 */
public class UserDao extends BaseDao {
    private static UserDao instance;

    private UserDao() {
        database.execSQL("create table if not exists t_user(id integer primary key,mobile text,userId text,userJson text,gesturePwd text,isLogin text)");
    }

    public static synchronized UserDao getInstance() {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    /**
     * Stores the user as the login user; other stored users stop being the login user.
     */
    public final synchronized void saveUser(User user) {
        ContentValues values = new ContentValues();
        values.put("isLogin", "0");
        database.update("t_user", values, null, null);
        values.put("mobile", user.getMobile());
        values.put("userId", user.getUserId());
        values.put("userJson", user.toJson().toString());
        values.put("gesturePwd", user.getGesturePwd());
        values.put("isLogin", "1");
        if (database.update("t_user", values, "mobile = ?", new String[]{user.getMobile()}) <= 0) {
            database.insert("t_user", null, values);
        }
    }

    public final boolean hasLoginUser() {
        return getUser() != null;
    }

    /**
     * The stored login user, or null when nobody has logged in (or all were deleted).
     */
    public final User getUser() {
        User user = null;
        Cursor cursor = database.query("t_user", new String[]{"userJson"}, "isLogin = ?", new String[]{"1"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                user = new User(new JSONObject(cursor.getString(0)));
            } catch (Exception e) {
                user = null;
            }
        }
        if (cursor != null)
            cursor.close();
        return user;
    }

    public final String getGesturePwd(String mobile) {
        String pwd = "";
        Cursor cursor = database.query("t_user", new String[]{"gesturePwd"}, "mobile = ?", new String[]{mobile}, null, null, null);
        if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
            pwd = cursor.getString(0);
        }
        if (cursor != null)
            cursor.close();
        return pwd;
    }

    public final void deleteAll() {
        database.delete("t_user", null, null);
    }
}
