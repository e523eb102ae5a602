package com.fenvetix.platform.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable creator of SportsData.
 */
final class SportsData$1 implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new SportsData(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SportsData[size];
    }
}
