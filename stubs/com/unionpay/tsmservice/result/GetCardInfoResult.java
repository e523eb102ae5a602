// Stand-in for the UnionPay TSM service client (no registry serves it): the cards on the watch,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

import com.unionpay.tsmservice.data.VirtualCardInfo;

public class GetCardInfoResult {
	private VirtualCardInfo[] virtualCardInfo;

	public VirtualCardInfo[] getVirtualCardInfo() {
		return virtualCardInfo;
	}
}
