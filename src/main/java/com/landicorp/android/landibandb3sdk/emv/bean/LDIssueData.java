/*
 * Builds the outgoing issuer-data packet: the process code byte, the 6985 handling byte, then the
 * issue data bytes as given. The values come in through the setters and are packed by
 * toLandiBytes.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;

import java.nio.ByteBuffer;

public class LDIssueData implements LDTransferProtocol{

    /**
     * 设置处理码
     */
    private byte mProcessCode = 0;
    /**
     * 设置6985的处理方法
     */
    private byte m6985ProcessMethod = 0;
    /**
     * 下发对象数据
     */
    private byte[] mIssueData = null;

    public byte getProcessCode() {
        return mProcessCode;
    }

    public void setProcessCode(byte processCode) {
        this.mProcessCode = processCode;
    }

    public byte get6985ProcessMethod() {
        return m6985ProcessMethod;
    }

    public void set6985ProcessMethod(byte m6985ProcessMethod) {
        this.m6985ProcessMethod = m6985ProcessMethod;
    }

    public byte[] getIssueData() {
        return mIssueData;
    }

    public void setIssueData(byte[] issueData) {
        this.mIssueData = issueData;
    }

    @Override
    public byte[] toLandiBytes() {
        // The length is two header bytes plus the payload. For example, 10 bytes of issue data
        // give a 12-byte packet, and null issue data gives just the 2 header bytes.
        int len = 2 + ((mIssueData != null) ? mIssueData.length : 0);
        ByteBuffer dataBuf = ByteBuffer.allocate(len);

        dataBuf.put(mProcessCode);
        dataBuf.put(m6985ProcessMethod);
        if(mIssueData != null)
            dataBuf.put(mIssueData);

        // The buffer is filled exactly to its capacity, so the backing array is the whole packet
        // with no trailing slack.
        return dataBuf.array();
    }

    @Override
    public void generateFromLandiBytes(byte[] data) {

    }
}
