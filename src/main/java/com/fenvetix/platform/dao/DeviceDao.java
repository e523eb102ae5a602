/*
 * Keeps each user's paired devices in a SQLite table named t_watch, which the singleton
 * constructor creates if it is absent. The current user comes from the session user; getDevices
 * and clearDefault fall back to the user stored by UserDao when the session has none. saveDevice
 * marks the saved row as default, first clearing the user's old default, then updates the row
 * matching the device's address and userId or inserts a new one. The default lookups match
 * isDefault "1" and read only the first row.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao extends BaseDao {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static DeviceDao instance;

    private DeviceDao() {
        // All columns except id are text, so flags such as isDefault and isAuthoritied are stored
        // and compared as the strings "1" and "0".
        database.execSQL("create table if not exists t_watch(id integer primary key,userId text,address text,name text,seid text,sn text,syncTime text,ksn text,typeCode text,organization text,firmwareVersion text,isAuthoritied text,bindFlag text,profileVer text,value0 text,value1 text,value2 text,value3 text,value4 text,isDefault text)");
    }

    public static DeviceDao getInstance() {
        if (instance == null) {
            instance = new DeviceDao();
        }
        return instance;
    }

    /**
     * 获取默认设备  若无当前用户则返回空
     */
    public final Device getDefaultDevice() {
        Device device = null;
        // Without a session user no query runs and null is returned.
        User user = ApplicationEx.getInstance().getSession().getUser();
        if (user != null) {
            String userId = user.getUserId();
            // If several rows match, only the first cursor row becomes the result.
            Cursor cursor = database.query("t_watch", null, "isDefault = ? and userId = ?",
                    new String[]{"1", userId}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                device = new Device(cursor);
            if (cursor != null)
                cursor.close();
        }
        return device;
    }

    /**
     * Same lookup as getDefaultDevice, but for a given userId and without needing a session.
     */
    public final Device getDefaultDeviceByUserId(String userId) {
        Device device = null;
        Cursor cursor = database.query("t_watch", null, "isDefault = ? and userId = ?", new String[]{"1", userId}, null, null, null);
        if (cursor != null && cursor.moveToFirst())
            device = new Device(cursor);
        if (cursor != null)
            cursor.close();
        return device;
    }

    public final List<Device> getDevices() {
        List<Device> devices = new ArrayList<>();
        StringBuilder userIdWhere = new StringBuilder();
        String uid = null;
        User user = ApplicationEx.getInstance().getSession().getUser();
        // A missing session user, or one with an empty id, falls back to the user saved through
        // UserDao.
        if (user == null || StringUtil.isEmpty(user.getUserId())) {
            uid = UserDao.getInstance().getUser().getUserId();
        } else {
            uid = user.getUserId();
        }
        // The builder only produces the clause "userId = ?"; every row of that user is returned,
        // default or not.
        Cursor cursor = database.query("t_watch", null, userIdWhere.append("userId = ?").toString(), new String[]{uid}, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            devices.add(new Device(cursor));
        }
        if (cursor != null)
            cursor.close();
        return devices;
    }

    public final boolean isAuthorized(Device device) {
        if (device == null)
            return false;
        StringBuilder userIdWhere = new StringBuilder();
        User user = ApplicationEx.getInstance().getSession().getUser();
        Cursor cursor = database.query("t_watch", new String[]{"isAuthoritied"},
                userIdWhere.append("userId = ? and address = ?").toString(),
                new String[]{user.getUserId(), device.getAddress()}, null, null, null);
        boolean isAuthorized = false;
        // A single row holding "1" is enough; with rows "0" and "1" for the same address the
        // result is true.
        while (cursor != null && cursor.moveToNext()) {
            String isAuthoritied = cursor.getString(0);
            if (StringUtil.isNotEmpty(isAuthoritied) && isAuthoritied.equals("1")) {
                isAuthorized = true;
            }
        }
        if (cursor != null)
            cursor.close();
        return isAuthorized;
    }

    public final void clearDefault() {
        String uid = null;
        User user = ApplicationEx.getInstance().getSession().getUser();
        if (user == null || StringUtil.isEmpty(user.getUserId())) {
            uid = UserDao.getInstance().getUser().getUserId();
        } else {
            uid = user.getUserId();
        }
        // An empty id is bound as an empty string, so only rows stored with an empty userId are
        // affected.
        if (StringUtil.isEmpty(uid)) {
            uid = "";
        }
        ContentValues c = new ContentValues();
        c.put("isDefault", "0");
        // Only this user's rows that are currently default are reset to "0".
        database.update("t_watch", c, "userId = ? and isDefault = ?", new String[]{uid, "1"});
    }

    public final synchronized void saveDevice(Device device) {
        ContentValues c = new ContentValues();
        c.put("sn", device.getSn());
        c.put("seid", device.getSeid());
        c.put("name", device.getName());
        c.put("address", device.getAddress());
        // A device without a userId takes the stored user's id; if that lookup throws, the id
        // stays empty.
        if (StringUtil.isEmpty(device.getUserId()))
            try {
                device.setUserId(UserDao.getInstance().getUser().getUserId());
            } catch (Exception e) {
            }
        c.put("userId", device.getUserId());
        c.put("syncTime", device.getSyncTime());
        c.put("ksn", device.getKsn());
        c.put("value0", device.getAppVer());
        c.put("value1", device.getValue1());
        c.put("value2", device.getValue2());
        c.put("value3", device.getValue3());
        c.put("value4", device.getValue4());
        c.put("bindFlag", device.getBindFlag());
        c.put("typeCode", device.getTypeCode());
        c.put("profileVer", device.getProfileVer());
        c.put("firmwareVersion", device.getFirmwareVersion());
        c.put("organization", device.getOrganization());
        // The int 1 or 0 goes into a text column, where SQLite keeps it as "1" or "0", the form
        // isAuthorized compares against.
        c.put("isAuthoritied", device.isAuthorized() ? 1 : 0);
        c.put("isDefault", "1");
        // the saved device becomes the only default one of its user
        clearDefault();
        // With an empty userId nothing is written, although clearDefault has already reset the
        // session user's default.
        if (!StringUtil.isEmpty(device.getUserId()))
            if (hasDevice(device))
                database.update("t_watch", c, "address = ? and userId = ?", new String[]{device
                        .getAddress(), device.getUserId()});
            else
                database.insert("t_watch", null, c);
    }

    /**
     * Existence uses the same address and userId pair that the update in saveDevice matches on.
     */
    private synchronized boolean hasDevice(Device device) {
        Cursor cursor = database.query("t_watch", new String[]{"address",
                        "userId"}, "address = ? and userId = ?",
                new String[]{device.getAddress(), device.getUserId()}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

}
