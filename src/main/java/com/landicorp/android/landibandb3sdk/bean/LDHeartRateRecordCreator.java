/*
 * Rebuilds LDHeartRateRecord objects for its CREATOR field: createFromParcel passes the parcel to
 * the protected Parcel constructor, which reads time and then rate, and newArray allocates a typed
 * array.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 心率记录的Creator
 */
final class LDHeartRateRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return createArray(size);
    }

    private static LDHeartRateRecord fromParcel(Parcel in) {
        LDHeartRateRecord record = new LDHeartRateRecord(in);
        return record;
    }

    private static LDHeartRateRecord[] createArray(int size) {
        return new LDHeartRateRecord[size];
    }
}
