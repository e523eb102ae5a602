// Stand-in for the UnionPay TSM service client (no registry serves it): the answer of an application's deletion,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

import com.unionpay.tsmservice.data.AppApplyDeleteRecord;

public class GetActivityApplyDeleteResult {
	private AppApplyDeleteRecord applyDeleteResult;

	public AppApplyDeleteRecord getApplyDeleteResult() {
		return applyDeleteResult;
	}
}
