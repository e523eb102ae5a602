/*
 * Carries an array of UniteAppDetail across process boundaries as a Parcelable. The Parcel
 * constructor must read back the same single typed array that writeToParcel writes, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.unionpay.tsmservice.data.UniteAppDetail;

public class GetUniteAppListResult implements Parcelable {

	private UniteAppDetail[] mUniteAppList;

	public static final Parcelable.Creator CREATOR = new GetUniteAppListResultCreator();

	public GetUniteAppListResult() {

	}

	public GetUniteAppListResult(Parcel in) {

		mUniteAppList = in.createTypedArray(UniteAppDetail.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeTypedArray(this.mUniteAppList, flag);
	}

	/**
	 * Returns the stored array itself, so changes to it show in this result.
	 */
	public UniteAppDetail[] getAppList() {
		return mUniteAppList;
	}

	public void setAppList(UniteAppDetail[] appList) {
		this.mUniteAppList = appList;
		
	}
	
	
}
