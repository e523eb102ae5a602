// Stand-in for the UnionPay TSM service client (no registry serves it): the answer of a card application,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

import com.unionpay.tsmservice.data.AppUniteApplyRecord;

public class GetActivityUniteApplyResult {
	private AppUniteApplyRecord applyResult;

	public AppUniteApplyRecord getApplyResult() {
		return applyResult;
	}
}
