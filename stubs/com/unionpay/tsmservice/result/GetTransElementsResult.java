// Stand-in for the UnionPay TSM service client (no registry serves it): the elements a card application asks for,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class GetTransElementsResult {
	private String[] debitElements;
	private String[] creditElements;

	public String[] getDebitElements() {
		return debitElements;
	}

	public String[] getCreditElements() {
		return creditElements;
	}
}
