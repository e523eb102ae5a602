/*
 * Holds one card bill as plain fields: card number, memo, amount, date and status. Each is kept as
 * a string, and the getters and setters do no parsing or checks.
 */
package com.fenvetix.platform.bean;

public class CardBill {
    private String cardNumber;
    /**
     * Starts as an empty string, unlike the other fields, which stay null until their setters run.
     * A fresh bill therefore returns an empty memo rather than null.
     */
    private String memo = "";
    private String billAmount;
    private String billDate;
    private String billStatus;

    public final String getCardNumber() {
        return this.cardNumber;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final String getMemo() {
        return this.memo;
    }

    public final void setMemo(String memo) {
        this.memo = memo;
    }

    public final String getBillAmount() {
        return this.billAmount;
    }

    public final void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public final String getBillDate() {
        return this.billDate;
    }

    public final void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public final String getBillStatus() {
        return this.billStatus;
    }

    public final void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }
}
