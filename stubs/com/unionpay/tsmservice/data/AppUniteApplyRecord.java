// Stand-in for the UnionPay TSM service client (no registry serves it): the record of a card application,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.data;

public class AppUniteApplyRecord {
	private String sPan;
	private String result;
	private String mPanId;
	private String mPan;
	private String appId;
	private String appIcon;

	public String getSPan() {
		return sPan;
	}

	public String getResult() {
		return result;
	}

	public String getMPanId() {
		return mPanId;
	}

	public String getMPan() {
		return mPan;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppIcon() {
		return appIcon;
	}
}
