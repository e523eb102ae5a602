// Stand-in for the UnionPay TSM service client (no registry serves it): the secure element's id,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class GetSeIdResult {
	private String seId;

	public String getSeId() {
		return seId;
	}
}
