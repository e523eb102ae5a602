package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumTradeType;

/**
 * One trade record read from a card application: number, kind, amount, balance after it, when and
 * where.
 */
public class CardAppRecord {
    private int tradeNo;
    private EnumTradeType tradeType;
    private int tradeTypeCode;
    private int amount;
    private int balance;
    private String tradeDate;
    private String tradeTime;
    private String terminalNo;
    private int recordFlag;
    private String recordHex;

    public void setTradeNo(int tradeNo) {
        this.tradeNo = tradeNo;
    }

    public EnumTradeType getTradeType() {
        return tradeType;
    }

    public void setTradeType(EnumTradeType tradeType) {
        this.tradeType = tradeType;
    }

    public void setTradeTypeCode(int tradeTypeCode) {
        this.tradeTypeCode = tradeTypeCode;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setRecordFlag(int recordFlag) {
        this.recordFlag = recordFlag;
    }

    public void setRecordHex(String recordHex) {
        this.recordHex = recordHex;
    }
}
