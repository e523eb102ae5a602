/*
 * Rebuilds LDDeviceInfo.LDDeviceCapability flag sets for that class's CREATOR field, which
 * LDDeviceInfo's parcel constructor reaches through readParcelable. createFromParcel delegates to
 * the protected Parcel constructor, and newArray allocates a typed array.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备支持功能Entity的Creator
 */
final class LDDeviceCapabilityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return createArray(size);
    }

    private static LDDeviceInfo.LDDeviceCapability fromParcel(Parcel in) {
        LDDeviceInfo.LDDeviceCapability capability = new LDDeviceInfo.LDDeviceCapability(in);
        return capability;
    }

    private static LDDeviceInfo.LDDeviceCapability[] createArray(int size) {
        return new LDDeviceInfo.LDDeviceCapability[size];
    }
}
