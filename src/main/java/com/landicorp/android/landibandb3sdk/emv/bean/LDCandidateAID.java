/*
 * Decodes candidate application records that arrive as fixed 64-byte blocks. The static list
 * method skips one leading byte, cuts the rest into 64-byte blocks and hands each block to a fresh
 * instance's generateFromLandiBytes. That method reads fixed-width slots, each followed by a
 * length byte, and keeps only that many leading bytes of the slot. The decoded values are then
 * read through the getters.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class LDCandidateAID implements LDTransferProtocol{

    /**
     * AID
     */
    private byte[] mAID;
    /**
     * Label
     */
    private byte[] mLabel;
    /**
     * 应用优先名称
     */
    private byte[] mApn;
    /**
     *  应用优先级
     */
    private byte mAPID;
    /**
     * 是否存在应用优先级 0，为不存在，1为存在
     */
    private byte mAPIDFlag;
    /**
     * 语言参考
     */
    private byte[] mLangPref;
    /**
     *  发卡行代码表索引CodeTable
     */
    private byte mIssueCodeIndex;
    /**
     * 是否存在发卡行代码表索引CodeTable 0，为不存在，1为存在
     */
    private byte mIssueCodeIndexFlag;

    public byte getIssueCodeIndexFlag() {
        return mIssueCodeIndexFlag;
    }

    /**
     * SETTER AND GETTER
     */
    public void setAID(byte[] AID){

        mAID = AID;
    }
    public byte[] getAID() {
        return mAID;
    }

    public byte[] getLabel() {
        return mLabel;
    }

    public byte[] getApn() {
        return mApn;
    }

    public byte getAPID() {
        return mAPID;
    }

    public byte getAPIDFlag() {
        return mAPIDFlag;
    }

    public byte[] getLangPref() {
        return mLangPref;
    }

    public byte getIssueCodeIndex() {
        return mIssueCodeIndex;
    }
    @Override
    public byte[] toLandiBytes() {
        return null;
    }

    @Override
    public void generateFromLandiBytes(byte[] data) {

        ByteBuffer dataBuf = ByteBuffer.wrap(data);

        // The AID, label and preferred name each sit in a 16-byte slot followed by a length byte.
        // A length over 16 makes arraycopy throw IndexOutOfBoundsException. A length byte of 0x80
        // or more is sign-extended to a negative size, so new byte[size] throws
        // NegativeArraySizeException.
        byte[] AID = new byte[16];
        int size;
        dataBuf.get(AID);
        // Example: a length byte of 0x07 keeps the first 7 bytes of the 16-byte slot and drops the
        // 9 padding bytes.
        size = dataBuf.get();
        mAID = new byte[size];
        System.arraycopy(AID,0,mAID,0,size);

        byte[] LABEL = new byte[16];
        dataBuf.get(LABEL);
        size = dataBuf.get();
        mLabel = new byte[size];
        System.arraycopy(LABEL,0,mLabel,0,size);

        byte[] APname = new byte[16];
        dataBuf.get(APname);
        size = dataBuf.get();
        mApn = new byte[size];
        System.arraycopy(APname,0,mApn,0,size);

        // Layout so far: 3 x (16 + 1) = 51 bytes, then priority, flag, 8 language bytes, a length
        // byte and two index bytes, giving 64.
        mAPID = dataBuf.get();
        mAPIDFlag =  dataBuf.get();
        byte[] keepaddr = new byte[8];
        dataBuf.get(keepaddr);
        size = dataBuf.get();
        mLangPref = new byte[size];
        // The language preference is copied from its 8-byte slot.
        System.arraycopy(keepaddr,0,mLangPref,0,size);
        mIssueCodeIndex = dataBuf.get();
        mIssueCodeIndexFlag = dataBuf.get();

    }

    /**
     * Returns a raw List of LDCandidateAID, or null if anything throws. The skipped count byte is
     * never compared with the blocks actually read, so the number of records comes only from the
     * payload length: 1 + 128 bytes yields two records. If the payload after the count is not a
     * multiple of 64, the final get throws BufferUnderflowException and the whole result becomes
     * null, not a partial list. Null data also ends in null.
     */
    public static List  generateCandidateAIDsFromLandiBytes(byte[] data) {

        List candidateAIDs = new ArrayList();

        try {

        ByteBuffer dataBuf = ByteBuffer.wrap(data);
        // skip the number of applications
        dataBuf.get();

        while (dataBuf.hasRemaining()) {
            byte[] dataCandindate = new byte[64];
            dataBuf.get(dataCandindate);

            LDCandidateAID candidateAID = new LDCandidateAID();
            candidateAID.generateFromLandiBytes(dataCandindate);
            candidateAIDs.add(candidateAID);
        }
        }catch (Exception e){
            candidateAIDs = null;
        }

        return candidateAIDs;
    }
}
