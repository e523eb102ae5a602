/*
 * Holds a band's fixed identity data, nine strings plus a nested set of capability flags, and
 * carries it across Android parcels. writeToParcel writes the nine strings and then the nested
 * LDDeviceCapability. The protected Parcel constructor reads them back in that exact order, so the
 * two methods must change together. LDDeviceInfoCreator, installed as CREATOR, calls that
 * constructor. LDDeviceCapability holds thirteen boolean flags, each parcelled as one byte, and
 * has its own creator, LDDeviceCapabilityCreator.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LD设备的静态信息实体类
 */
public class LDDeviceInfo implements Parcelable {

    private String sn; //设备序列号
    private String appVersion; //APP版本号
    private String prodAllocation; //生产分配属性
    private String firmwareVersion; //固件版本号
    private String ksn; //ksn
    private String csn; //csn
    private String cardScriptVersion; //卡片脚本版本号
    private String bandAllocation; //手环分配属性
    private String bandType; //手环类型
    /**
     * May be null; writeParcelable and readParcelable carry a null through the parcel as null.
     */
    private LDDeviceCapability deviceCapability; //手环功能信息

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getProdAllocation() {
        return prodAllocation;
    }

    public void setProdAllocation(String prodAllocation) {
        this.prodAllocation = prodAllocation;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public String getCardScriptVersion() {
        return cardScriptVersion;
    }

    public void setCardScriptVersion(String cardScriptVersion) {
        this.cardScriptVersion = cardScriptVersion;
    }

    public String getBandAllocation() {
        return bandAllocation;
    }

    public void setBandAllocation(String bandAllocation) {
        this.bandAllocation = bandAllocation;
    }

    public String getBandType() {
        return bandType;
    }

    public void setBandType(String bandType) {
        this.bandType = bandType;
    }

    /**
     * Returns the held object itself, and the setter stores the given one without copying, so
     * changes made through either reference show in this LDDeviceInfo.
     */
    public LDDeviceCapability getDeviceCapability() {
        return deviceCapability;
    }

    public void setDeviceCapability(LDDeviceCapability deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

    /**
     * 构造LDDeviceInfo
     */
    public LDDeviceInfo() {

    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A new field must be added at the
     * same position in both methods, or every later field is read from the wrong place.
     */
    protected LDDeviceInfo(Parcel in) {
        sn = in.readString();
        appVersion = in.readString();
        prodAllocation = in.readString();
        firmwareVersion = in.readString();
        ksn = in.readString();
        csn = in.readString();
        cardScriptVersion = in.readString();
        bandAllocation = in.readString();
        bandType = in.readString();
        // readParcelable first reads the class name that writeParcelable wrote, and it needs a
        // class loader that can find that class. The SDK class's own loader is passed because the
        // framework's default loader may not see app classes.
        deviceCapability = in.readParcelable(LDDeviceCapability.class.getClassLoader());
    }

    /**
     * Returns 0 because neither this object nor its nested capability writes file descriptors to
     * the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString and readString carry a null through unchanged.
        dest.writeString(sn);
        dest.writeString(appVersion);
        dest.writeString(prodAllocation);
        dest.writeString(firmwareVersion);
        dest.writeString(ksn);
        dest.writeString(csn);
        dest.writeString(cardScriptVersion);
        dest.writeString(bandAllocation);
        dest.writeString(bandType);
        // Writes the capability's class name and then the bytes that the capability's own
        // writeToParcel supplies; flags is passed on unchanged.
        dest.writeParcelable(deviceCapability, flags);
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild an LDDeviceInfo.
     * LDDeviceInfoCreator's methods are typed to return Object, so the results need a cast.
     */
    public static final Creator CREATOR = new LDDeviceInfoCreator();

    /**
     * 手环的特殊能力，支持功能实体。
     */
    public static class LDDeviceCapability implements Parcelable {

        /**
         * Every flag starts false, so a capability built with the no-argument constructor reports
         * nothing supported until a setter turns a flag on.
         */
        private boolean isSupportBlueTooth = false;
        private boolean isSupportUSB = false;
        private boolean isSupportSE = false;
        private boolean isSupportLCD = false;
        private boolean isSupportHeart = false;
        private boolean isSupportGsensor = false;
        private boolean isSupportLongSitRemind = false;
        private boolean isSupportCallInRemind = false;
        private boolean isSupportMsgInRemind = false;
        private boolean isSupportHandUpRemind = false;
        private boolean isSupportLostRemind = false;
        private boolean isSupportWeChatSport = false;
        private boolean isSupportDoubleNums = false;

        public boolean isSupportBlueTooth() {
            return isSupportBlueTooth;
        }

        public void setSupportBlueTooth(boolean supportBlueTooth) {
            isSupportBlueTooth = supportBlueTooth;
        }

        public boolean isSupportUSB() {
            return isSupportUSB;
        }

        public void setSupportUSB(boolean supportUSB) {
            isSupportUSB = supportUSB;
        }

        public boolean isSupportSE() {
            return isSupportSE;
        }

        public void setSupportSE(boolean supportSE) {
            isSupportSE = supportSE;
        }

        public boolean isSupportLCD() {
            return isSupportLCD;
        }

        public void setSupportLCD(boolean supportLCD) {
            isSupportLCD = supportLCD;
        }

        public boolean isSupportHeart() {
            return isSupportHeart;
        }

        public void setSupportHeart(boolean supportHeart) {
            isSupportHeart = supportHeart;
        }

        public boolean isSupportGsensor() {
            return isSupportGsensor;
        }

        public void setSupportGsensor(boolean supportGsensor) {
            isSupportGsensor = supportGsensor;
        }

        public boolean isSupportLongSitRemind() {
            return isSupportLongSitRemind;
        }

        public void setSupportLongSitRemind(boolean supportLongSitRemind) {
            isSupportLongSitRemind = supportLongSitRemind;
        }

        public boolean isSupportCallInRemind() {
            return isSupportCallInRemind;
        }

        public void setSupportCallInRemind(boolean supportCallInRemind) {
            isSupportCallInRemind = supportCallInRemind;
        }

        public boolean isSupportMsgInRemind() {
            return isSupportMsgInRemind;
        }

        public void setSupportMsgInRemind(boolean supportMsgInRemind) {
            isSupportMsgInRemind = supportMsgInRemind;
        }

        public boolean isSupportHandUpRemind() {
            return isSupportHandUpRemind;
        }

        public void setSupportHandUpRemind(boolean supportHandUpRemind) {
            isSupportHandUpRemind = supportHandUpRemind;
        }

        public boolean isSupportLostRemind() {
            return isSupportLostRemind;
        }

        public void setSupportLostRemind(boolean supportLostRemind) {
            isSupportLostRemind = supportLostRemind;
        }

        public boolean isSupportWeChatSport() {
            return isSupportWeChatSport;
        }

        public void setSupportWeChatSport(boolean supportWeChatSport) {
            isSupportWeChatSport = supportWeChatSport;
        }

        public boolean isSupportDoubleNums() {
            return isSupportDoubleNums;
        }

        public void setSupportDoubleNums(boolean supportDoubleNums) {
            isSupportDoubleNums = supportDoubleNums;
        }

        public LDDeviceCapability() {
        }

        /**
         * Reads one byte per flag in the order writeToParcel writes them. Any non-zero byte reads
         * as true, so only 0 means false.
         */
        protected LDDeviceCapability(Parcel in) {
            isSupportBlueTooth = in.readByte() != 0;
            isSupportUSB = in.readByte() != 0;
            isSupportSE = in.readByte() != 0;
            isSupportLCD = in.readByte() != 0;
            isSupportHeart = in.readByte() != 0;
            isSupportGsensor = in.readByte() != 0;
            isSupportLongSitRemind = in.readByte() != 0;
            isSupportCallInRemind = in.readByte() != 0;
            isSupportMsgInRemind = in.readByte() != 0;
            isSupportHandUpRemind = in.readByte() != 0;
            isSupportLostRemind = in.readByte() != 0;
            isSupportWeChatSport = in.readByte() != 0;
            isSupportDoubleNums = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes each flag as one byte, 1 for true and 0 for false. That makes thirteen bytes
            // in field order, which the Parcel constructor reads back in the same order.
            dest.writeByte((byte) (isSupportBlueTooth ? 1 : 0));
            dest.writeByte((byte) (isSupportUSB ? 1 : 0));
            dest.writeByte((byte) (isSupportSE ? 1 : 0));
            dest.writeByte((byte) (isSupportLCD ? 1 : 0));
            dest.writeByte((byte) (isSupportHeart ? 1 : 0));
            dest.writeByte((byte) (isSupportGsensor ? 1 : 0));
            dest.writeByte((byte) (isSupportLongSitRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportCallInRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportMsgInRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportHandUpRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportLostRemind ? 1 : 0));
            dest.writeByte((byte) (isSupportWeChatSport ? 1 : 0));
            dest.writeByte((byte) (isSupportDoubleNums ? 1 : 0));
        }

        /**
         * Found by name when readParcelable in LDDeviceInfo's constructor rebuilds the nested
         * capability.
         */
        public static final Creator CREATOR = new LDDeviceCapabilityCreator();
    }
}
