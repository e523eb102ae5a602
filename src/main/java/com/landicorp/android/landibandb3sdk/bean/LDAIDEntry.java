/*
 * Holds an AID as a hex string; toLandiBytes turns it into a length-prefixed byte record, and
 * parceling carries the string itself.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;

public class LDAIDEntry implements Parcelable, LDTransferProtocol
{

    private String mAID;

    public LDAIDEntry(String aid){
        mAID = aid;
    }

    public String getAID() {
        return mAID;
    }

    public void setAID(String AID) {
        mAID = AID;
    }


    @Override
    public byte[] toLandiBytes() {
        byte[] content = ByteUtils.hex2byte(mAID);
        // The length is a single byte. For example, "0A0B0C" becomes 3 bytes and is encoded as 03
        // 0A 0B 0C.
        byte len = (byte) content.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(1 + len);
        byteBuffer.put(len);
        byteBuffer.put(content);
        return byteBuffer.array();
    }

    /**
     * Left empty, so an entry is built only from a string or from a parcel.
     */
    @Override
    public void generateFromLandiBytes(byte[] content) {

    }


    /**
     * Reads the single string that writeToParcel writes.
     */
    protected LDAIDEntry(Parcel in) {
        mAID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator<LDAIDEntry>() {
        @Override
        public LDAIDEntry createFromParcel(Parcel in) {
            return new LDAIDEntry(in);
        }

        @Override
        public LDAIDEntry[] newArray(int size) {
            return new LDAIDEntry[size];
        }
    };
}
