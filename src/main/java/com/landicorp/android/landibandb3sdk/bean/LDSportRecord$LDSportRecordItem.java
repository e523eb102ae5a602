package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;

/**
 * One step count carried in two bytes on the wire.
 */
public class LDSportRecord$LDSportRecordItem implements Parcelable, LDTransferProtocol {

    private int mWalkStep;

    public LDSportRecord$LDSportRecordItem() {
        mWalkStep = 0;
    }

    public int getWalkStep() {
        return mWalkStep;
    }

    public void setWalkStep(int walkStep) {
        this.mWalkStep = walkStep;
    }

    @Override
    public byte[] toLandiBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(2);

        // Low byte first: 300 (0x012C) is written as 0x2C, 0x01. Values above 0xFFFF lose their
        // high bits.
        buffer.put((byte) (mWalkStep & 0Xff));
        buffer.put((byte) ((mWalkStep >> 8) & 0xff));

        return buffer.array();
    }

    /**
     * Expects at least 2 bytes and reads only the first two.
     */
    @Override
    public void generateFromLandiBytes(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] walkStep = new byte[2];

        buffer.get(walkStep);

        mWalkStep = ByteUtils.bytesToInt(walkStep);
    }

    protected LDSportRecord$LDSportRecordItem(Parcel in) {
        mWalkStep = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mWalkStep);
    }

    public static final Creator CREATOR = new Creator<LDSportRecord$LDSportRecordItem>() {
        @Override
        public LDSportRecord$LDSportRecordItem createFromParcel(Parcel in) {
            return new LDSportRecord$LDSportRecordItem(in);
        }

        @Override
        public LDSportRecord$LDSportRecordItem[] newArray(int size) {
            return new LDSportRecord$LDSportRecordItem[size];
        }
    };
}
