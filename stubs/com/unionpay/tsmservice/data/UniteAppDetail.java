// Stand-in for the UnionPay TSM service client's data class (no registry serves it): one card
// application of the unite-app list, with the members that the app reads.
package com.unionpay.tsmservice.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UniteAppDetail implements Parcelable {
	private String appID;
	private String appName;
	private String appProviderName;
	private String cardType;
	private String mPan;
	private AppStatus status;
	private String callCenterNumber;

	public static final Creator<UniteAppDetail> CREATOR = new Creator<UniteAppDetail>() {
		public UniteAppDetail createFromParcel(Parcel in) {
			UniteAppDetail d = new UniteAppDetail();
			d.appID = in.readString();
			d.appName = in.readString();
			d.appProviderName = in.readString();
			d.cardType = in.readString();
			d.mPan = in.readString();
			d.status = in.readParcelable(AppStatus.class.getClassLoader());
			d.callCenterNumber = in.readString();
			return d;
		}

		public UniteAppDetail[] newArray(int size) {
			return new UniteAppDetail[size];
		}
	};

	public String getAppID() { return appID; }
	public void setAppID(String appID) { this.appID = appID; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getAppProviderName() { return appProviderName; }
	public void setAppProviderName(String name) { this.appProviderName = name; }
	public String getCardType() { return cardType; }
	public void setCardType(String cardType) { this.cardType = cardType; }
	public String getMPan() { return mPan; }
	public void setMPan(String mPan) { this.mPan = mPan; }
	public AppStatus getStatus() { return status; }
	public void setStatus(AppStatus status) { this.status = status; }
	public String getCallCenterNumber() { return callCenterNumber; }
	public void setCallCenterNumber(String number) { this.callCenterNumber = number; }

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(appID);
		out.writeString(appName);
		out.writeString(appProviderName);
		out.writeString(cardType);
		out.writeString(mPan);
		out.writeParcelable(status, flags);
		out.writeString(callCenterNumber);
	}
}
