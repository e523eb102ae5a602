/*
 * Mutable holder for one consume record: its record type, trade number, amount, balance, remark
 * and a raw item list.
 */
package com.fenvetix.platform.watch.bean;

import java.util.List;

public class LKLConsumeRecord {

    private int recordType;
    private String tradeNo;
    /**
     * amount and balance are plain ints, and their unit is not fixed here.
     */
    private int amount;
    private int balance;
    private String remark;
    /**
     * Stored and returned as the same reference by setItems and getItems, so a change made through
     * either side is seen by the other.
     */
    private List items;

    public final void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public final String getTradeNo() {
        return this.tradeNo;
    }

    public final void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public final void setAmount(int amount) {
        this.amount = amount;
    }

    public final void setBalance(int balance) {
        this.balance = balance;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final List getItems() {
        return this.items;
    }

    public final void setItems(List items) {
        this.items = items;
    }
}
