// Stand-in for the UnionPay TSM service client (no registry serves it): one transaction of a card,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.data;

public class TransRecord {
	private String transAmount;
	private String transTime;
	private String transType;
	private String merchantName;

	public String getTransAmount() {
		return transAmount;
	}

	public String getTransTime() {
		return transTime;
	}

	public String getTransType() {
		return transType;
	}

	public String getMerchantName() {
		return merchantName;
	}
}
