/*
 * Parses heart-rate records from band bytes and carries them across parcels.
 * generateRecordsFromLandiBytes reads fixed nine-byte entries, seven time bytes followed by two
 * rate bytes. It turns each entry into a record that holds the time as hex text and the rate as a
 * number. In parcel form, the time string comes first and the rate int follows.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * LD 心率记录的实体。
 */
public class LDHeartRateRecord implements Parcelable {

    private String time;
    private int heartRate;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public LDHeartRateRecord() {
    }

    protected LDHeartRateRecord(Parcel in) {
        time = in.readString();
        heartRate = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeInt(heartRate);
    }

    public static final Creator CREATOR = new LDHeartRateRecordCreator();

    /**
     * 数据接收方法
     */
    public static ArrayList generateRecordsFromLandiBytes(byte[] landiBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(landiBytes);
        ArrayList<LDHeartRateRecord> ret = new ArrayList();

        // Each pass consumes exactly nine bytes, so the input length must be a multiple of nine. A
        // shorter tail throws BufferUnderflowException, and no list is returned.
        while (buffer.hasRemaining()) {
            //取值
            byte[] time = new byte[7];
            byte[] heartNum = new byte[2];
            buffer.get(time);
            buffer.get(heartNum);
            //拼凑转化
            String t = ByteUtils.byteArray2HexString(time);
            String h = ByteUtils.byteArray2HexString(heartNum);
            LDHeartRateRecord ldHeartRateRecord = new LDHeartRateRecord();
            ldHeartRateRecord.setTime(t);
            // The hex text of the two rate bytes is parsed as a decimal number, so every digit
            // must be 0 to 9. Text 0072 gives 72, while a digit from A to F throws
            // NumberFormatException.
            ldHeartRateRecord.setHeartRate(Integer.parseInt(h));

            ret.add(ldHeartRateRecord);
        }

        return ret;
    }

    @Override
    public String toString() {
        return "LDHeartRateRecord{" +
                "time='" + time + '\'' +
                ", heartRate=" + heartRate +
                '}';
    }
}
