// Stand-in for the UnionPay TSM service client (no registry serves it): the record of a deleted application,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.data;

public class AppApplyDeleteRecord {
	private AppID appID;
	private String result;

	public AppID getAppID() {
		return appID;
	}

	public String getResult() {
		return result;
	}
}
