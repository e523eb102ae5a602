package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sleep segment; its end time comes from the start of the next segment, or 24:00 for the last
 * one.
 */
public class LDSleepRecord$LDSleepRecordItem implements Parcelable {

    private LDSleepRecord$LDSleepStatus SleepStatus;

    private byte mStartHour;
    private byte mStartMinute;

    private byte mEndHour;
    private byte mEndMinute;

    public LDSleepRecord$LDSleepStatus getSleepStatus() {
        return SleepStatus;
    }

    public void setSleepStatus(LDSleepRecord$LDSleepStatus sleepStatus) {
        SleepStatus = sleepStatus;
    }

    public byte getStartHour() {
        return mStartHour;
    }

    public void setStartHour(byte startHour) {
        mStartHour = startHour;
    }

    public byte getStartMinute() {
        return mStartMinute;
    }

    public void setStartMinute(byte startMinute) {
        mStartMinute = startMinute;
    }

    public byte getEndHour() {
        return mEndHour;
    }

    public void setEndHour(byte endHour) {
        mEndHour = endHour;
    }

    public byte getEndMinute() {
        return mEndMinute;
    }

    public void setEndMinute(byte endMinute) {
        mEndMinute = endMinute;
    }


    public LDSleepRecord$LDSleepRecordItem() {
    }

    /**
     * The field order must match writeToParcel: status, then start hour/minute, then end
     * hour/minute.
     */
    protected LDSleepRecord$LDSleepRecordItem(Parcel in) {
        SleepStatus = in.readParcelable(LDSleepRecord$LDSleepStatus.class.getClassLoader());
        mStartHour = in.readByte();
        mStartMinute = in.readByte();
        mEndHour = in.readByte();
        mEndMinute = in.readByte();
    }

    public static final Creator CREATOR = new Creator<LDSleepRecord$LDSleepRecordItem>() {
        @Override
        public LDSleepRecord$LDSleepRecordItem createFromParcel(Parcel in) {
            return new LDSleepRecord$LDSleepRecordItem(in);
        }

        @Override
        public LDSleepRecord$LDSleepRecordItem[] newArray(int size) {
            return new LDSleepRecord$LDSleepRecordItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(SleepStatus, flags);
        dest.writeByte(this.mStartHour);
        dest.writeByte(this.mStartMinute);
        dest.writeByte(this.mEndHour);
        dest.writeByte(this.mEndMinute);
    }


}
