/*
 * Rebuilds LDPersonalInfo objects for its CREATOR field: createFromParcel passes the parcel to the
 * protected Parcel constructor, which reads height, weight, birthday and sex, and newArray
 * allocates a typed array.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人信息实体的Creator
 */
final class LDPersonalInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return createArray(size);
    }

    private static LDPersonalInfo fromParcel(Parcel in) {
        LDPersonalInfo personalInfo = new LDPersonalInfo(in);
        return personalInfo;
    }

    private static LDPersonalInfo[] createArray(int size) {
        return new LDPersonalInfo[size];
    }
}
