package com.landicorp.android.landibandb3sdk.bean;

import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVTradeRecord;

import java.math.BigDecimal;

/**
 * 对LD交易记录的装饰类：金额由BCD数字（两位小数）转为元，交易类型转为整数。
 */
public class LDEMVTradeRecordLKLDecorator {
    private final LDEMVTradeRecord mRecord;

    public LDEMVTradeRecordLKLDecorator(LDEMVTradeRecord record) {
        mRecord = record;
    }

    public String getTradeDate() {
        return mRecord.getDate();
    }

    public String getTradeTime() {
        return mRecord.getTime();
    }

    /** "000000001050" (n12, two implied decimals) gives 10.50. */
    public BigDecimal getTradeAmount() {
        return amount(mRecord.getAuthAmount());
    }

    public BigDecimal getOtherAmount() {
        return amount(mRecord.getOtherAmount());
    }

    public String getCountryCode() {
        return mRecord.getCountryCode();
    }

    public String getCurrencyCode() {
        return mRecord.getCurrencyCode();
    }

    /** The GBK name without the padding of its 20 bytes. */
    public String getMerchantName() {
        String name = mRecord.getMerchantName();
        return name == null ? null : name.replace("\u0000", "").trim();
    }

    public Integer getTradeType() {
        return mRecord.getType() & 0xff;
    }

    static BigDecimal amount(String bcd) {
        return bcd == null ? null : new BigDecimal(bcd).movePointLeft(2);
    }
}
