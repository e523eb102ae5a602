/*
 * Mutable holder for a card account: account number, balance, currency, bank code, opening date,
 * expiry date, raw card info and a signature. Only account number, balance, currency and expiry
 * date can be read back, and the other fields have setters alone.
 */
package com.fenvetix.platform.watch.bean;

import java.math.BigDecimal;

public class LKLPBOCAccountInfo {

    /**
     * 账号
     */
    private String accountNumber;
    /**
     * 余额
     */
    private BigDecimal balance;
    /**
     * 币种
     */
    private String currencyCode;
    /**
     * 银行代码
     */
    private String bankCode;
    /**
     * 开户日期
     */
    private String openingDate;
    /**
     * Stored by reference, so later changes to the caller's array are seen here.
     */
    private byte[] cardInfo;
    /**
     * 过期日期
     */
    private String expiryDate;
    /**
     * Like cardInfo, kept as the caller's own array with no copy.
     */
    private byte[] signature;

    public final String getAccountNumber() {
        return this.accountNumber;
    }

    public final void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public final BigDecimal getBalance() {
        return this.balance;
    }

    public final void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public final void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public final void setOpeningDate(String openingDate) {
        this.openingDate = openingDate;
    }

    public final void setCardInfo(byte[] cardInfo) {
        this.cardInfo = cardInfo;
    }

    public final String getExpiryDate() {
        return this.expiryDate;
    }

    public final void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public final void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
