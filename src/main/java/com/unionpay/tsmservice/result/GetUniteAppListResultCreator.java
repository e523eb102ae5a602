/*
 * Lets Android rebuild GetUniteAppListResult from a Parcel through its Parcel constructor and
 * allocate arrays of it.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

final class GetUniteAppListResultCreator implements Parcelable.Creator {
	public final GetUniteAppListResult createFromParcel(Parcel in) {
		return new GetUniteAppListResult(in);
	}

	public final GetUniteAppListResult[] newArray(int size) {
		return new GetUniteAppListResult[size];
	}
}
