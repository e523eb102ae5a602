/*
 * Turns a parcelled ordinal back into an LDPersonalInfo.SEX constant by indexing values(), so 0
 * gives SEX_FEMALE and 1 gives SEX_MALE. Any other int throws ArrayIndexOutOfBoundsException.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 性别枚举的Creator，按序号还原枚举值
 */
final class SEXCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return createArray(size);
    }

    private static LDPersonalInfo.SEX fromParcel(Parcel in) {
        return LDPersonalInfo.SEX.values()[in.readInt()];
    }

    private static LDPersonalInfo.SEX[] createArray(int size) {
        return new LDPersonalInfo.SEX[size];
    }

}
