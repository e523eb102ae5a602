// Stand-in for the UnionPay TSM service client (no registry serves it): an application's id (AID and version),
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.data;

public class AppID {
	private String appAid;
	private String appVersion;

	public String getAppAid() {
		return appAid;
	}

	public String getAppVersion() {
		return appVersion;
	}
}
