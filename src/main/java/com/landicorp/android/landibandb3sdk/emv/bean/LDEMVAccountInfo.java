/*
 * Holds a card account's details, held as six strings and two byte arrays, and carries them across
 * Android Parcel boundaries. Values come in through the setters or the Parcel constructor.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: six strings,
 * then track 2, then field 55.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDEMVAccountInfo implements Parcelable {
    /**
     * PAN
     */
    private String mPan;
    /**
     * Pan序列号
     */
    private String mPanSN;
    /**
     * 有效期
     */
    private String mExpireDate;
    /**
     * 脱机余额
     */
    private String mOfflineBalance;
    /**
     * 交易货币代码
     */
    private String mCurrencyCode;
    /**
     * 应用版本号
     */
    private String mAppVer;

    /**
     *2磁道数据
     */
    private byte[] mSecondTrackData;
    /***
     * 55域数据
     */
    private byte[] mField55Data;


    public String getPan() {
        return mPan;
    }

    public void setPan(String pan) {
        this.mPan = pan;
    }

    public String getPanSN() {
        return mPanSN;
    }

    public void setPanSN(String panSN) {
        this.mPanSN = panSN;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public void setExpireDate(String expireDate) {
        this.mExpireDate = expireDate;
    }

    public String getOfflineBalance() {
        return mOfflineBalance;
    }

    public void setOfflineBalance(String offlineBalance) {
        this.mOfflineBalance = offlineBalance;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.mCurrencyCode = currencyCode;
    }

    public String getAppVer() {
        return mAppVer;
    }

    public void setAppVer(String appVer) {
        this.mAppVer = appVer;
    }

    public byte[] getSecondTrackData() {
        return mSecondTrackData;
    }

    public void setSecondTrackData(byte[] secondTrackData) {
        this.mSecondTrackData = secondTrackData;
    }

    public byte[] getField55Data() {
        return mField55Data;
    }

    public void setField55Data(byte[] field55Data) {
        this.mField55Data = field55Data;
    }

    /**
     * Every field stays null until its setter is called.
     */
    public LDEMVAccountInfo(){}

    // Parcelling part
    protected LDEMVAccountInfo(Parcel in) {
        // The read order must mirror writeToParcel exactly, because Parcel values are positional.
        // Swapping any two lines on one side puts values into the wrong fields. Null strings and
        // null arrays round-trip as null.
        mPan = in.readString();
        mPanSN = in.readString();
        mExpireDate = in.readString();
        mOfflineBalance = in.readString();
        mCurrencyCode = in.readString();
        mAppVer = in.readString();
        mSecondTrackData = in.createByteArray();
        mField55Data = in.createByteArray();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPan);
        dest.writeString(mPanSN);
        dest.writeString(mExpireDate);
        dest.writeString(mOfflineBalance);
        dest.writeString(mCurrencyCode);
        dest.writeString(mAppVer);
        // writeByteArray writes a length prefix, which createByteArray uses to rebuild an array of
        // the same size.
        dest.writeByteArray(mSecondTrackData);
        dest.writeByteArray(mField55Data);
    }

    /**
     * Parcelable requires the static field to be named CREATOR. newArray returns a typed
     * LDEMVAccountInfo array even though the raw Creator declares Object[].
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public LDEMVAccountInfo createFromParcel(Parcel in) {
            return new LDEMVAccountInfo(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new LDEMVAccountInfo[size];
        }
    };
}
