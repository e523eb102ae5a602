// Stand-in for the UnionPay TSM service client (no registry serves it): the answer of an e-cash top-up,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class ECashTopUpResult {
	private String balance;
	private String overdraw;

	public String getBalance() {
		return balance;
	}

	public String getOverdraw() {
		return overdraw;
	}
}
