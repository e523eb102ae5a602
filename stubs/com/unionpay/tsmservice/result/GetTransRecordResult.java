// Stand-in for the UnionPay TSM service client (no registry serves it): a card's transactions,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

import com.unionpay.tsmservice.data.TransRecord;

public class GetTransRecordResult {
	private TransRecord[] transRecord;

	public TransRecord[] getTransRecord() {
		return transRecord;
	}
}
