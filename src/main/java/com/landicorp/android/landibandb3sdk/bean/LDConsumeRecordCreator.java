/*
 * Rebuilds LDConsumeRecord objects from a parcel for its CREATOR field: createFromParcel passes
 * the parcel to the record's protected Parcel constructor, and newArray returns an LDConsumeRecord
 * array of the requested size.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LD消费记录实体的Cerator
 */
final class LDConsumeRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return createArray(size);
    }

    private static LDConsumeRecord fromParcel(Parcel in) {
        LDConsumeRecord record = new LDConsumeRecord(in);
        return record;
    }

    private static LDConsumeRecord[] createArray(int size) {
        return new LDConsumeRecord[size];
    }
}
