// Stand-in for the UnionPay TSM service client's data class (no registry serves it): an
// application's status code, as UniteAppDetail carries it over the TSM binder.
package com.unionpay.tsmservice.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AppStatus implements Parcelable {
	private String status;

	public static final Creator<AppStatus> CREATOR = new Creator<AppStatus>() {
		public AppStatus createFromParcel(Parcel in) {
			AppStatus s = new AppStatus();
			s.status = in.readString();
			return s;
		}

		public AppStatus[] newArray(int size) {
			return new AppStatus[size];
		}
	};

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(status);
	}
}
