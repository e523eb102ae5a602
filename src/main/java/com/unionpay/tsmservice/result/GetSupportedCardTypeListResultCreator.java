/*
 * Lets Android rebuild GetSupportedCardTypeListResult from a Parcel through its Parcel constructor
 * and allocate arrays of it.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

final class GetSupportedCardTypeListResultCreator implements
		Parcelable.Creator {
	public final GetSupportedCardTypeListResult createFromParcel(Parcel in) {
		return new GetSupportedCardTypeListResult(in);
	}

	public final GetSupportedCardTypeListResult[] newArray(int size) {
		// Every element of the new array starts as null.
		return new GetSupportedCardTypeListResult[size];
	}

}
