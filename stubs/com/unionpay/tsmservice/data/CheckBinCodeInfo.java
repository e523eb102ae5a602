// Stand-in for the UnionPay TSM service client (no registry serves it): what the service knows of a card number's bank,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.data;

public class CheckBinCodeInfo {
	private String bankName;
	private String cardType;
	private String issuerUrl;
	private String tcUrl;

	public String getBankName() {
		return bankName;
	}

	public String getCardType() {
		return cardType;
	}

	public String getIssuerUrl() {
		return issuerUrl;
	}

	public String getTCUrl() {
		return tcUrl;
	}
}
