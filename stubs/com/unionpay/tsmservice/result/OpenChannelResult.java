// Stand-in for the UnionPay TSM service client (no registry serves it): an opened channel to the secure element,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class OpenChannelResult {
	private String channel;

	public String getChannel() {
		return channel;
	}
}
