// Stand-in for the UnionPay TSM service client (no registry serves it): the AIDs of the secure element's applications,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class GetSeAppListResult {
	private String[] seAppList;

	public String[] getSeAppList() {
		return seAppList;
	}
}
