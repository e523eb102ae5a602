package com.landicorp.android.landibandb3sdk.bean;

import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;

import java.math.BigDecimal;

/**
 * 对PBOC账户信息的装饰类：以LKL的名称给出账户字段，脱机余额由BCD数字（两位小数）转为元。
 */
public class LDPBOCAccountInfoLKLDecorator {
    private final LDEMVAccountInfo mInfo;

    public LDPBOCAccountInfoLKLDecorator(LDEMVAccountInfo info) {
        mInfo = info;
    }

    public String getAcctNo() {
        return mInfo.getPan();
    }

    public BigDecimal getBalance() {
        return LDEMVTradeRecordLKLDecorator.amount(mInfo.getOfflineBalance());
    }

    public String getExpiredDate() {
        return mInfo.getExpireDate();
    }

    public String getCurrencyCode() {
        return mInfo.getCurrencyCode();
    }

    public String getAppVer() {
        return mInfo.getAppVer();
    }

    public byte[] getSecondTrackData() {
        return mInfo.getSecondTrackData();
    }

    public String getCardSequenceNumber() {
        return mInfo.getPanSN();
    }

    public byte[] getArea55Data() {
        return mInfo.getField55Data();
    }
}
