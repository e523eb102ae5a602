/*
 * Mutable holder for one card trade: date, time, amount, other amount, country and currency codes,
 * merchant name and trade type. Each field has a plain getter and setter, and toString prints them
 * all for logging.
 */
package com.fenvetix.platform.watch.bean;

import java.math.BigDecimal;

public class LKLTradeDetail {

    private String tradeDate;
    private String tradeTime;
    /**
     * Both amounts are BigDecimal, so decimal scale is kept exactly, and each stays null until
     * set.
     */
    private BigDecimal tradeAmount;
    private BigDecimal otherAmount;
    private String countryCode;
    private String currencyCode;
    private String merchantName;
    /**
     * Boxed Integer rather than int, so an unset type stays null instead of reading as 0.
     */
    private Integer tradeType;

    public final void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public final void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public final void setTradeAmount(BigDecimal tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public final void setOtherAmount(BigDecimal otherAmount) {
        this.otherAmount = otherAmount;
    }

    public final void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public final void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public final void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public final void setTradeType(Integer tradeType) {
        this.tradeType = tradeType;
    }

    public final String getTradeDate() {
        return this.tradeDate;
    }

    public final String getTradeTime() {
        return this.tradeTime;
    }

    public final BigDecimal getTradeAmount() {
        return this.tradeAmount;
    }

    public final BigDecimal getOtherAmount() {
        return this.otherAmount;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final String getMerchantName() {
        return this.merchantName;
    }

    public final Integer getTradeType() {
        return this.tradeType;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the others are not. An amount of 1.50
        // with every other field unset prints as tradeDate='null', tradeAmount=1.50,
        // tradeType=null.
        return "LKLTradeDetail{tradeDate='" + this.tradeDate + '\'' + ", tradeTime='" + this.tradeTime + '\'' + ", tradeAmount=" + this.tradeAmount + ", otherAmount=" + this.otherAmount + ", countryCode='" + this.countryCode + '\'' + ", currencyCode='" + this.currencyCode + '\'' + ", merchantName='" + this.merchantName + '\'' + ", tradeType=" + this.tradeType + '}';
    }
}
