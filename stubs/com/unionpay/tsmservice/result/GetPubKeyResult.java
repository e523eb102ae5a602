// Stand-in for the UnionPay TSM service client (no registry serves it): the service's public key,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class GetPubKeyResult {
	private String key;

	public String getKey() {
		return key;
	}
}
