/*
 * Describes one device record: identifiers, owner, sync time, firmware and profile versions,
 * binding and authorization flags, and spare values. Instances are built empty, from the current
 * row of a database cursor, or from a Parcel. They leave as JSON, as a Parcel, or through
 * DeviceDao. Two instances count as equal when their addresses match.
 */
package com.fenvetix.platform.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvetix.platform.dao.DeviceDao;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Parcelable {
    private String seid = "";
    private String sn = "";
    private String address;
    private String name;
    private String userId;
    private String syncTime;
    private String ksn;
    /**
     * Held as an int, and only the value 1 counts as authorized.
     */
    private int authoritied;
    private String firmwareVersion;
    private String profileVer;
    /**
     * Starts as "0" for a device made with the no-argument constructor; the cursor and Parcel
     * constructors overwrite it.
     */
    private String bindFlag = "0";
    private String typeCode = "";
    private String organization = "";
    private String appVer;
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    /**
     * Rebuilds a Device through the protected Parcel constructor, so the order of reads there must
     * match writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Device createFromParcel(Parcel source) {
            Device info = new Device(source);
            return info;
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public Device() {
    }

    /**
     * Reads the row the cursor is already positioned on, locating each column by name. seid has no
     * column and is reset to empty. appVer comes from the "value0" column, and the authorization
     * flag comes from the integer column "isAuthoritied".
     */
    public Device(Cursor cursor) {
        this.sn = cursor.getString(cursor.getColumnIndex("sn"));
        this.seid = "";
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.address = cursor.getString(cursor.getColumnIndex("address"));
        this.userId = cursor.getString(cursor.getColumnIndex("userId"));
        this.syncTime = cursor.getString(cursor.getColumnIndex("syncTime"));
        this.ksn = cursor.getString(cursor.getColumnIndex("ksn"));
        this.typeCode = cursor.getString(cursor.getColumnIndex("typeCode"));
        this.organization = cursor.getString(cursor.getColumnIndex("organization"));
        this.authoritied = cursor.getInt(cursor.getColumnIndex("isAuthoritied"));
        this.bindFlag = cursor.getString(cursor.getColumnIndex("bindFlag"));
        this.firmwareVersion = cursor.getString(cursor.getColumnIndex("firmwareVersion"));
        this.profileVer = cursor.getString(cursor.getColumnIndex("profileVer"));
        this.appVer = cursor.getString(cursor.getColumnIndex("value0"));
        this.value1 = cursor.getString(cursor.getColumnIndex("value1"));
        this.value2 = cursor.getString(cursor.getColumnIndex("value2"));
        this.value3 = cursor.getString(cursor.getColumnIndex("value3"));
        this.value4 = cursor.getString(cursor.getColumnIndex("value4"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with firmwareVersion last.
     * Adding or moving a field in only one of the two places shifts every later value.
     */
    protected Device(Parcel in) {
        this.seid = in.readString();
        this.sn = in.readString();
        this.address = in.readString();
        this.name = in.readString();
        this.userId = in.readString();
        this.syncTime = in.readString();
        this.ksn = in.readString();
        this.authoritied = in.readInt();
        this.bindFlag = in.readString();
        this.typeCode = in.readString();
        this.organization = in.readString();
        this.profileVer = in.readString();
        this.appVer = in.readString();
        this.value1 = in.readString();
        this.value2 = in.readString();
        this.value3 = in.readString();
        this.value4 = in.readString();
        this.firmwareVersion = in.readString();
    }

    public final String getKsn() {
        return this.ksn;
    }

    public final void setKsn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * Any value other than 1, including the default 0, counts as not authorized. markAuthorized
     * only ever sets 1, and no setter clears it.
     */
    public final boolean isAuthorized() {
        return this.authoritied == 1;
    }

    public final void markAuthorized() {
        this.authoritied = 1;
    }

    public final String getSyncTime() {
        return this.syncTime;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getSeid() {
        return this.seid;
    }

    public final void setSeid(String sid) {
        this.seid = sid;
    }

    public final String getSn() {
        return this.sn;
    }

    public final void setSn(String sn) {
        this.sn = sn;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getProfileVer() {
        return this.profileVer;
    }

    public final void setProfileVer(String profileVer) {
        this.profileVer = profileVer;
    }

    public final String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public final void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public final String getBindFlag() {
        return this.bindFlag;
    }

    public final void setBindFlag(String bindFlag) {
        this.bindFlag = bindFlag;
    }

    public final String getOrganization() {
        return this.organization;
    }

    public final void setOrganization(String organization) {
        this.organization = organization;
    }

    public final String getTypeCode() {
        return this.typeCode;
    }

    public final void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public final String getAppVer() {
        return this.appVer;
    }

    public final void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public final String getValue1() {
        return this.value1;
    }

    public final void setValue1(String value1) {
        this.value1 = value1;
    }

    public final String getValue2() {
        return this.value2;
    }

    public final String getValue3() {
        return this.value3;
    }

    public final String getValue4() {
        return this.value4;
    }

    /**
     * True only when name, address and userId are all non-null; empty strings still count as
     * present.
     */
    public final synchronized boolean isComplete() {
        return (this.name != null) && (this.address != null) && (this.userId != null);
    }

    /**
     * Hands this object to the DeviceDao singleton. It synchronizes on this device, as isComplete
     * does, so the two don't interleave on the same instance.
     */
    public final synchronized void save() {
        DeviceDao.getInstance().saveDevice(this);
    }

    /**
     * org.json drops any key put with a null value, so null fields are left out. appVer is written
     * twice, under "appVer" and under "value0", the name of its database column. On a
     * JSONException the stack trace is printed and the object built so far is returned.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", this.name);
            json.put("address", this.address);
            json.put("sn", this.sn);
            json.put("seid", this.seid);
            json.put("userId", this.userId);
            json.put("syncTime", this.syncTime);
            json.put("ksn", this.ksn);
            json.put("isAuthoritied", this.authoritied);
            json.put("bindFlag", this.bindFlag);
            json.put("typeCode", this.typeCode);
            json.put("organization", this.organization);
            json.put("profileVer", this.profileVer);
            json.put("firmwareVersion", this.firmwareVersion);
            json.put("appVer", this.appVer);
            json.put("value0", this.appVer);
            json.put("value1", this.value1);
            json.put("value2", this.value2);
            json.put("value3", this.value3);
            json.put("value4", this.value4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toString() {
        return toJson().toString();
    }

    /**
     * Compares only addresses, through TextUtils.equals. Two devices with the same address match
     * whatever their other fields hold, and two with null addresses are equal.
     */
    public boolean equals(Object o) {
        return ((o instanceof Device)) && (TextUtils.equals(((Device) o).getAddress(), this.address));
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the format the Parcel constructor reads back. The flags argument is not
     * used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.seid);
        dest.writeString(this.sn);
        dest.writeString(this.address);
        dest.writeString(this.name);
        dest.writeString(this.userId);
        dest.writeString(this.syncTime);
        dest.writeString(this.ksn);
        dest.writeInt(this.authoritied);
        dest.writeString(this.bindFlag);
        dest.writeString(this.typeCode);
        dest.writeString(this.organization);
        dest.writeString(this.profileVer);
        dest.writeString(this.appVer);
        dest.writeString(this.value1);
        dest.writeString(this.value2);
        dest.writeString(this.value3);
        dest.writeString(this.value4);
        dest.writeString(this.firmwareVersion);
    }
}
