/*
 * Holds one position fix, a latitude/longitude pair plus province, city and a free-text address,
 * with final accessors and a comma-joined string form.
 */
package com.fenvetix.platform.location;

public class LklLocation {

	private double latitude;// 纬度
	private double longitude;// 经度
	private String address;// 地址，如北京市海淀区中关村
	private String province; // 北京
	private String city; // 北京市

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getProvince() {
		return province;
	}

	public final void setProvince(String province) {
		this.province = province;
	}

	public final String getCity() {
		return city;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	@Override
	public String toString() {
		// The fields are joined in the order latitude, longitude, province, city, address, and
		// unset strings print as "null", for example 39.9,116.3,null,null,null.
		return latitude + "," + longitude + "," + province + "," + city + ","
				+ address;
	}

}
