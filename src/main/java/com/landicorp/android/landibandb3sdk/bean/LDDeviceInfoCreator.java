/*
 * Rebuilds LDDeviceInfo objects for its CREATOR field: createFromParcel passes the parcel to
 * LDDeviceInfo's protected Parcel constructor, which also rebuilds the nested capability, and
 * newArray allocates a typed array.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LDDeviceInfo的Creator实现能供的功能实体。
 */
final class LDDeviceInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return createArray(size);
    }

    private static LDDeviceInfo fromParcel(Parcel in) {
        LDDeviceInfo deviceInfo = new LDDeviceInfo(in);
        return deviceInfo;
    }

    private static LDDeviceInfo[] createArray(int size) {
        return new LDDeviceInfo[size];
    }
}
