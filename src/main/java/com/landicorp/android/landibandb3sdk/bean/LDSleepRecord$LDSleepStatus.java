package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

// 睡眠状态
public enum LDSleepRecord$LDSleepStatus implements Parcelable {
    /**
     * The constants are not in value order (LIGHT is 2, DEEP is 1); use valueOf(int), never
     * ordinal(), for decoding.
     */
    SLEEP_STATUS_START(0),
    SLEEP_STATUS_LIGHT(2),
    SLEEP_STATUS_DEEP(1),
    SLEEP_STATUS_END(3),
    SLEEP_STATUS_TAKE_OFF(4);

    private int mValue;

    LDSleepRecord$LDSleepStatus(int value) {
        this.mValue = value;
    }

    public final int getValue() {
        return mValue;
    }

    /**
     * This changes the value shared by every user of the constant, which would affect later parcel
     * writes.
     */
    public final void setValue(int value) {
        mValue = value;
    }

    /**
     * Unknown values fall back to SLEEP_STATUS_START, and both 3 and 5 map to SLEEP_STATUS_END, so
     * a decoded status may not give back its original byte.
     */
    public static LDSleepRecord$LDSleepStatus valueOf(int value) {
        LDSleepRecord$LDSleepStatus status = SLEEP_STATUS_START;
        switch (value) {
            case 0:
                status = SLEEP_STATUS_START;
                break;
            case 1:
                status = SLEEP_STATUS_DEEP;
                break;
            case 2:
                status = SLEEP_STATUS_LIGHT;
                break;
            case 3:
                status = SLEEP_STATUS_END;
                break;
            case 4:
                status = SLEEP_STATUS_TAKE_OFF;
                break;
            case 5:
                status = SLEEP_STATUS_END;
                break;

            default:
                break;
        }

        return status;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(mValue);
    }

    public static final Creator CREATOR = new Creator<LDSleepRecord$LDSleepStatus>() {
        @Override
        public LDSleepRecord$LDSleepStatus createFromParcel(Parcel in) {
            // A status is parcelled as its int value and rebuilt through valueOf, so a value
            // without a mapping comes back as START.
            return valueOf(in.readInt());
        }

        @Override
        public LDSleepRecord$LDSleepStatus[] newArray(int size) {
            return new LDSleepRecord$LDSleepStatus[size];
        }
    };
}
