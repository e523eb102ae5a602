/*
 * Holds the details of one trade as a mutable holder: a caller creates it with the no-argument
 * constructor, fills fields through the setters and reads them back through the getters, and any
 * field never set stays null.
 */
package com.fenvetix.cswiper6.bluetooth;

import java.math.BigDecimal;

public class TradeDetail
{
    private String cardNumber;
    private String tradeType;
    private String countryCode;
    private String tradeTime;
    private String referenceNo;
    /**
     * Amounts are kept as BigDecimal, so values keep the exact decimal scale they were given;
     * nothing here rounds or checks them.
     */
    private BigDecimal amount;
    private BigDecimal balance;
    private String merchantName;
    /**
     * Integer rather than int, so an unset status reads back as null, and unboxing that null would
     * throw.
     */
    private Integer status;

    public TradeDetail()
    {
    }
//setter
    public final void setCardNumber(String cardNumber)
    {
        this.cardNumber = cardNumber;
    }

    public final void setTradeType(String tradeType)
    {
        this.tradeType = tradeType;
    }

    public final void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public final void setTradeTime(String tradeTime)
    {
        this.tradeTime = tradeTime;
    }

    public final void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    public final void setBalance(BigDecimal balance)
    {
        this.balance = balance;
    }

    public final void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }

    public final void setStatus(Integer status)
    {
        this.status = status;
    }

    /**
     * Stores the given sequence number as the reference number that getReferenceNo returns.
     */
    public final void setReferenceNo(String transSeqNo)
    {
        this.referenceNo= transSeqNo;
    }

 //getter
    public final String getCardNumber(){
        return this.cardNumber;
    }

    public final String getTradeType()
    {
        return this.tradeType;
    }

    public final String getCountryCode()
    {
        return this.countryCode;
    }

    public final String getTradeTime()
    {
        return this.tradeTime;
    }

    public final BigDecimal getAmount()
    {
        return this.amount;
    }

    public final BigDecimal getBalance()
    {
        return this.balance;
    }

    public final String getReferenceNo()
    {
        return this.referenceNo;
    }

    /**
     * Returns null when setStatus was never called or was given null.
     */
    public final Integer getStatus(){ return this.status; }

}
