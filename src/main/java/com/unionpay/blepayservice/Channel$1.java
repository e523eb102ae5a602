package com.unionpay.blepayservice;

import android.os.Parcel;
import android.os.Parcelable;

final class Channel$1 implements Parcelable.Creator {

	public final Object createFromParcel(Parcel parcel) {
		return createChannel(parcel);
	}

	public final Object[] newArray(int size) {
		return createChannelArray(size);
	}
	
	private static Channel createChannel(Parcel parcel) {
        return new Channel(parcel);
    }
	
	private static Channel[] createChannelArray(int size) {
        return new Channel[size];
    }

}
