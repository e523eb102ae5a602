// Stand-in for the UnionPay TSM service client (no registry serves it): data encrypted by the service,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

import java.util.List;

public class EncryptDataResult {
	private List<String> encryptData;

	public List<String> getEncryptData() {
		return encryptData;
	}
}
