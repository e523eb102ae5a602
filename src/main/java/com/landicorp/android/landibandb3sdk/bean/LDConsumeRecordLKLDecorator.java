/*
 * Summarises all records that share one AID, as built by LDConsumeRecord.combineLDConsumeRecords.
 * The constructor computes every derived value once: the AID as hex text and its byte length, the
 * record count, each record as hex text, and all records joined into one hex string together with
 * its byte length. These derived fields are not recomputed, so later changes to the passed list do
 * not show in them.
 */
package com.landicorp.android.landibandb3sdk.bean;

import com.landicorp.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对LD消费记录的装饰类，按AID汇总消费记录。
 */
public class LDConsumeRecordLKLDecorator {

    private final String TAG = getClass().getSimpleName();
    private byte[] mAIDName;
    private List mAIDRecords;
    private int mAIDLen;
    private String mAID;
    private int mDataNum;
    private int mDataLen;
    private String mData;
    private List mEachData;

    public LDConsumeRecordLKLDecorator(byte[] AIDName, List aIDRecords) {
        mAIDName = AIDName;
        mAIDRecords = aIDRecords;
        mAIDLen = mAIDName.length;
        mAID = ByteUtils.byteArray2HexString(mAIDName);
        mDataNum = aIDRecords.size();
        mEachData = new ArrayList();
        StringBuffer tmp = new StringBuffer();
        // Each element must be a byte array, or the cast throws ClassCastException.
        for (Object record : aIDRecords) {
            String s = ByteUtils.byteArray2HexString((byte[]) record);
            mEachData.add(s);
            tmp.append(s);
        }
        mData = tmp.toString();
        mDataLen = ByteUtils.hex2byte(mData).length;

    }

    public byte[] getAIDName() {
        return mAIDName;
    }

    public List getAIDRecords() {
        return mAIDRecords;
    }

    public int getAIDLen() {
        return mAIDLen;
    }

    public String getAID() {
        return mAID;
    }

    public int getDataLen() {
        return mDataLen;
    }

    public int getDataNum() {
        return mDataNum;
    }

    public String getData() {
        return mData;
    }

    public List getEachData() {
        return mEachData;
    }
}
