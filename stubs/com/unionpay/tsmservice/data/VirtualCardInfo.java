// Stand-in for the UnionPay TSM service client (no registry serves it): a card on the watch,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.data;

public class VirtualCardInfo {
	private String balance;
	private String cardNo;

	public String getBalance() {
		return balance;
	}

	public String getCardNo() {
		return cardNo;
	}
}
