/*
 * Carries an array of CardTypeListItem across process boundaries as a Parcelable. The Parcel
 * constructor reads back exactly the one typed array that writeToParcel writes, so the two must
 * change together, and CREATOR calls that constructor.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.data.CardTypeListItem;

public class GetSupportedCardTypeListResult implements Parcelable {

	private CardTypeListItem[] mCardTypeListItem;

	public static final Parcelable.Creator CREATOR = new GetSupportedCardTypeListResultCreator();

	public GetSupportedCardTypeListResult() {

	}

	public GetSupportedCardTypeListResult(Parcel in) {

		mCardTypeListItem = in.createTypedArray(CardTypeListItem.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeTypedArray(this.mCardTypeListItem, flag);
	}

	/**
	 * Returns the stored array itself, not a copy, and returns null if nothing was set or
	 * parceled.
	 */
	public CardTypeListItem[] getAppList() {
		return mCardTypeListItem;
	}

	public void setAppList(CardTypeListItem[] cardList) {
		this.mCardTypeListItem = cardList;
	}
	
	
}
