// Stand-in for the UnionPay TSM service client (no registry serves it): the answer of a card number check,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

import com.unionpay.tsmservice.data.CheckBinCodeInfo;

public class CheckBinCodeResult {
	private CheckBinCodeInfo checkBinCodeInfo;

	public CheckBinCodeInfo getCheckBinCodeInfo() {
		return checkBinCodeInfo;
	}
}
