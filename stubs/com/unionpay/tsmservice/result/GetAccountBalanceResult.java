// Stand-in for the UnionPay TSM service client (no registry serves it): the balance of the account,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

import com.unionpay.tsmservice.data.AccountBalance;

public class GetAccountBalanceResult {
	private AccountBalance associatedCardBalance;

	public AccountBalance getAssociatedCardBalance() {
		return associatedCardBalance;
	}
}
