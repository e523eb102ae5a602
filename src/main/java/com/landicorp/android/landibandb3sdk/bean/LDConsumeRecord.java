/*
 * Parses consume records from band bytes and carries them across Android parcels. On the wire,
 * each record is a length byte, that many AID bytes, a second length byte and that many record
 * bytes. generateFromLandiBytes fills one object from the first record.
 * generateRecordsFromLandiBytes turns a buffer of back-to-back records into a list, and
 * combineLDConsumeRecords groups such a list by AID into LDConsumeRecordLKLDecorator objects.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LDConsumeRecord implements Parcelable, LDTransferProtocol {

    /**
     * The setters do not check the length bytes against the array lengths, so a caller who sets
     * fields by hand must keep each length matched to its array.
     */
    private byte mAidLength; //AID长度
    private byte[] mAidName; //AID名称
    private byte mRecordLength; //消费记录记录长度
    private byte[] mRecord; //消费记录内容

    public byte getAidLength() {
        return mAidLength;
    }

    public void setAidLength(byte aidLength) {
        mAidLength = aidLength;
    }

    public byte[] getAidName() {
        return mAidName;
    }

    public void setAidName(byte[] aidName) {
        mAidName = aidName;
    }

    public byte getRecordLength() {
        return mRecordLength;
    }

    public void setRecordLength(byte recordLength) {
        mRecordLength = recordLength;
    }

    public byte[] getRecord() {
        return mRecord;
    }

    public void setRecord(byte[] record) {
        mRecord = record;
    }

    /**
     * LDConsumeRecord记录实体
     */
    public LDConsumeRecord() {
    }

    @Override
    public byte[] toLandiBytes() {
        return null;
    }

    /**
     * Reads only the first record and ignores any bytes after it. For example, 02 A1 A2 01 FF
     * gives AID length 2, AID {A1, A2}, record length 1 and record {FF}. Lengths are signed bytes,
     * so only 0 to 127 give a field, and a buffer shorter than its lengths claim throws
     * BufferUnderflowException.
     */
    @Override
    public void generateFromLandiBytes(byte[] landiBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(landiBytes);
        byte consumeRecordAidLen = buffer.get();
        byte[] consumeRecordAid = new byte[consumeRecordAidLen];
        buffer.get(consumeRecordAid);
        byte consumeRecordLen = buffer.get();
        byte[] consumeRecord = new byte[consumeRecordLen];
        buffer.get(consumeRecord);

        // Fields are assigned only after every read has succeeded, so a failed parse leaves this
        // object as it was.
        this.mAidLength = consumeRecordAidLen;
        this.mAidName = consumeRecordAid;
        this.mRecordLength = consumeRecordLen;
        this.mRecord = consumeRecord;
    }

    /**
     * 从Landi字节中解析出LD消费记录列表
     */
    public static List generateRecordsFromLandiBytes(byte[] landiBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(landiBytes);
        List ret = new ArrayList();

        // Reads records back to back until no byte remains, and an empty array gives an empty
        // list. If the last record is cut short the read throws, and the records parsed so far are
        // not returned.
        while (buffer.hasRemaining()) {
            byte consumeRecordAidLen = buffer.get();
            byte[] consumeRecordAid = new byte[consumeRecordAidLen];
            buffer.get(consumeRecordAid);
            byte consumeRecordLen = buffer.get();
            byte[] consumeRecord = new byte[consumeRecordLen];
            buffer.get(consumeRecord);

            LDConsumeRecord ldConsumeRecord = new LDConsumeRecord();
            ldConsumeRecord.setAidLength(consumeRecordAidLen);
            ldConsumeRecord.setAidName(consumeRecordAid);
            ldConsumeRecord.setRecordLength(consumeRecordLen);
            ldConsumeRecord.setRecord(consumeRecord);

            ret.add(ldConsumeRecord);
        }

        return ret;
    }

    /**
     * 里面都是LDConsumeRecordLKLDecorator
     */
    public static List combineLDConsumeRecords(List<LDConsumeRecord> landConsumeRecords) {
        // Returns one LDConsumeRecordLKLDecorator per distinct AID, in the order each AID first
        // appears, with that AID's record bytes in input order. For example, records with AIDs A,
        // B, A give two decorators: A with the first and third records, and B with the second.
        List ret = new ArrayList();
        ArrayList<byte[]> aIDNames = new ArrayList<byte[]>();
        for (LDConsumeRecord ldConsumeRecord : landConsumeRecords) {
            byte[] aIDName = ldConsumeRecord.getAidName();
            boolean repeat = false;
            for (int index = 0; index < aIDNames.size(); index++) {
                // Arrays.equals compares contents; equals on byte arrays would compare identity
                // and never merge two separately parsed AIDs.
                if (Arrays.equals(aIDName, aIDNames.get(index))) {
                    repeat = true;
                    break;
                }
            }
            if (!repeat) aIDNames.add(aIDName);
        }

        for (byte[] aIDName : aIDNames) {
            List aIDRecords = new ArrayList();

            for (LDConsumeRecord ldConsumeRecord : landConsumeRecords) {
                if (Arrays.equals(ldConsumeRecord.getAidName(), aIDName)) {
                    aIDRecords.add(ldConsumeRecord.getRecord());
                }
            }
            ret.add(new LDConsumeRecordLKLDecorator(aIDName, aIDRecords));
        }

        return ret;
    }

    /**
     * Must read the same fields in the same order as writeToParcel writes them.
     */
    protected LDConsumeRecord(Parcel in) {
        mAidLength = in.readByte();
        mAidName = in.createByteArray();
        mRecordLength = in.readByte();
        mRecord = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mAidLength);
        dest.writeByteArray(mAidName);
        dest.writeByte(mRecordLength);
        dest.writeByteArray(mRecord);
    }

    /**
     * Android looks up this public static CREATOR field by name when it rebuilds a record from a
     * parcel.
     */
    public static final Creator CREATOR = new LDConsumeRecordCreator();
}
