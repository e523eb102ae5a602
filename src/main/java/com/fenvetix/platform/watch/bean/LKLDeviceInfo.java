/*
 * Describes one paired device: name, MAC address, serial and SE ids, user, sync time, bind and
 * type codes, organization, firmware and profile versions, and five spare values. The class
 * implements Parcelable so it can pass between Android components, and CREATOR rebuilds an
 * instance through the protected Parcel constructor. That constructor must read fields in exactly
 * the order writeToParcel writes them. toString renders the fields as JSON, and equals treats two
 * devices as the same when their addresses match.
 */
package com.fenvetix.platform.watch.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvetix.platform.bean.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class LKLDeviceInfo implements Parcelable {

    /**
     * Android finds this field by its exact name when unparcelling, so renaming it or making it
     * non-static breaks reading from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return createDevice(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return createDeviceArray(size);
        }

        private LKLDeviceInfo createDevice(Parcel parcel) {
            return new LKLDeviceInfo(parcel);
        }

        private LKLDeviceInfo[] createDeviceArray(int size) {
            return new LKLDeviceInfo[size];
        }
    };
    private String name;//设备名
    private String address;//mac地址
    /**
     * sn, seid, typeCode and organization start as empty strings, and bindFlag starts as "0", but
     * only in the no-arg constructor. A parcel-built instance takes whatever was written, which
     * may be null.
     */
    private String sn = "";
    private String seid = "";//SE id
    private String userId;
    private String syncTime;//同步时间
    private String ksn;
    /**
     * Held as an int rather than a boolean, so it is parcelled with writeInt and readInt.
     */
    private int authorized;//是否有用户授权
    private String bindFlag = "0";//绑定标志
    private String typeCode = "";//设备类型编码
    private String organization = "";//机构号
    private String profileVer;//profile版本号
    private String value0;
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String firmwareVersion;//固件版本号

    /**
     * Reads the 18 values in the same order as writeToParcel: seid, sn, address, name, and so on
     * down to firmwareVersion. Adding a field means adding it at the same position in both places,
     * or every later field shifts into the wrong slot.
     */
    protected LKLDeviceInfo(Parcel parcel) {
        this.seid = parcel.readString();
        this.sn = parcel.readString();
        this.address = parcel.readString();
        this.name = parcel.readString();
        this.userId = parcel.readString();
        this.syncTime = parcel.readString();
        this.ksn = parcel.readString();
        this.authorized = parcel.readInt();
        this.bindFlag = parcel.readString();
        this.typeCode = parcel.readString();
        this.organization = parcel.readString();
        this.profileVer = parcel.readString();
        this.value0 = parcel.readString();
        this.value1 = parcel.readString();
        this.value2 = parcel.readString();
        this.value3 = parcel.readString();
        this.value4 = parcel.readString();
        this.firmwareVersion = parcel.readString();
    }

    public LKLDeviceInfo() {
    }

    public final String getKsn() {
        return this.ksn;
    }

    public final void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public final String getSn() {
        return this.sn;
    }

    public final void setSn(String sn) {
        this.sn = sn;
    }

    public final String getProfileVer() {
        return this.profileVer;
    }

    public final void setProfileVer(String profileVer) {
        this.profileVer = profileVer;
    }

    public final void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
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

    public final String getValue0() {
        return this.value0;
    }

    public final void setValue0(String value0) {
        this.value0 = value0;
    }

    /**
     * Builds the JSON under fixed key names, with the authorized field written under the key
     * "isAuthoritied". Under org.json, putting a null value removes that key, so a device with a
     * null ksn has no "ksn" entry in the output.
     */
    private JSONObject toJson() {
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("name", this.name);
            infoJson.put("address", this.address);
            infoJson.put("sn", this.sn);
            infoJson.put("seid", this.seid);
            infoJson.put("userId", this.userId);
            infoJson.put("syncTime", this.syncTime);
            infoJson.put("ksn", this.ksn);
            infoJson.put("isAuthoritied", this.authorized);
            infoJson.put("bindFlag", this.bindFlag);
            infoJson.put("typeCode", this.typeCode);
            infoJson.put("organization", this.organization);
            infoJson.put("profileVer", this.profileVer);
            infoJson.put("firmwareVersion", this.firmwareVersion);
            infoJson.put("value0", this.value0);
            infoJson.put("value1", this.value1);
            infoJson.put("value2", this.value2);
            infoJson.put("value3", this.value3);
            infoJson.put("value4", this.value4);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return infoJson;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object device) {
        if (device instanceof LKLDeviceInfo) {
            return TextUtils.equals(((LKLDeviceInfo) device).address, this.address);
        }
        // Also matches a Device with the same address, so equality here is not symmetric unless
        // Device does the same. null and any other type give false.
        return (device instanceof Device) && TextUtils.equals(((Device) device).getAddress(), this.address);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.seid);
        parcel.writeString(this.sn);
        parcel.writeString(this.address);
        parcel.writeString(this.name);
        parcel.writeString(this.userId);
        parcel.writeString(this.syncTime);
        parcel.writeString(this.ksn);
        parcel.writeInt(this.authorized);
        parcel.writeString(this.bindFlag);
        parcel.writeString(this.typeCode);
        parcel.writeString(this.organization);
        parcel.writeString(this.profileVer);
        parcel.writeString(this.value0);
        parcel.writeString(this.value1);
        parcel.writeString(this.value2);
        parcel.writeString(this.value3);
        parcel.writeString(this.value4);
        parcel.writeString(this.firmwareVersion);
    }
}
