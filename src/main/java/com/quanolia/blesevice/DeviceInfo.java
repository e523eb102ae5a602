package com.quanolia.blesevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A watch as IBluetoothInterfaceService hands it to a bound client: name, address, type code and
 * serial number, written to the parcel in that order.
 */
public class DeviceInfo implements Parcelable {
	private String name;
	private String address;
	private String typeCode;
	private String sn;

	public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
		@Override
		public DeviceInfo createFromParcel(Parcel in) {
			DeviceInfo info = new DeviceInfo();
			info.name = in.readString();
			info.address = in.readString();
			info.typeCode = in.readString();
			info.sn = in.readString();
			return info;
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(typeCode);
		dest.writeString(sn);
	}
}
