// Stand-in for the Newland device SDK (no registry serves it): one entry of the card's PBOC transaction log, its fields as the card keeps them (BCD, ASCII, GBK).
package com.newland.me.module.emv.level2;

public class PbocTransLog {
	private final byte[] tradeDate;
	private final byte[] tradeTime;
	private final byte[] tradeAmount;
	private final byte[] otherAmount;
	private final byte[] countryCode;
	private final byte[] currencyCode;
	private final byte[] merchantName;
	private final byte[] tradeType;

	public PbocTransLog(byte[] tradeDate, byte[] tradeTime, byte[] tradeAmount, byte[] otherAmount,
			byte[] countryCode, byte[] currencyCode, byte[] merchantName, byte[] tradeType) {
		this.tradeDate = tradeDate;
		this.tradeTime = tradeTime;
		this.tradeAmount = tradeAmount;
		this.otherAmount = otherAmount;
		this.countryCode = countryCode;
		this.currencyCode = currencyCode;
		this.merchantName = merchantName;
		this.tradeType = tradeType;
	}

	public byte[] getTradeDate() {
		return tradeDate;
	}

	public byte[] getTradeTime() {
		return tradeTime;
	}

	public byte[] getTradeAmount() {
		return tradeAmount;
	}

	public byte[] getOtherAmount() {
		return otherAmount;
	}

	public byte[] getCountryCode() {
		return countryCode;
	}

	public byte[] getCurrencyCode() {
		return currencyCode;
	}

	public byte[] getMerchantName() {
		return merchantName;
	}

	public byte[] getTradeType() {
		return tradeType;
	}
}
