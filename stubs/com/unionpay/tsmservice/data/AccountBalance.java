// Stand-in for the UnionPay TSM service client (no registry serves it): the balance of the associated card,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.data;

public class AccountBalance {
	private String balance;

	public String getBalance() {
		return balance;
	}
}
