// Stand-in for the Newland device SDK (no registry serves it): the terminal parameters of EMV runs.
package com.newland.mtype.module.common.emv;

public class TerminalConfig {
	private String merchantName;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
}
