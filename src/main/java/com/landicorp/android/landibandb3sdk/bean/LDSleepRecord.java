package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 手环返回的睡眠记录数据结构，睡眠状态的值含义如下： enum{
 * System_OFF=0,//系统休眠 DEEP_SLEEP=1,//深睡 LIGHT_SLEEP=2,//浅睡
 * WAKEUP=3,//清醒 TAKE_OFF=4//卸下手环 }
 * <p>
 * 每条记录的结束时间为下一条记录的开始时间，最后一条记录结束于24:00
 */

public class LDSleepRecord implements Parcelable, LDTransferProtocol {

    private short mYear;
    private byte mMonth;
    private byte mDayOfMonth;
    private List<LDSleepRecord$LDSleepRecordItem> mSleepRecordItems;

    public short getYear() {
        return mYear;
    }

    public void setYear(short year) {
        mYear = year;
    }

    public byte getMonth() {
        return mMonth;
    }

    public void setMonth(byte month) {
        mMonth = month;
    }

    public byte getDayOfMonth() {
        return mDayOfMonth;
    }

    public void setDayOfMonth(byte dayOfMonth) {
        mDayOfMonth = dayOfMonth;
    }

    public List<LDSleepRecord$LDSleepRecordItem> getSleepRecordItems() {
        return mSleepRecordItems;
    }

    public void setSleepRecordItems(List<LDSleepRecord$LDSleepRecordItem> sleepRecordItems) {
        mSleepRecordItems = sleepRecordItems;
    }

    public LDSleepRecord() {
        mYear = 0;
        mMonth = 0;
        mDayOfMonth = 0;
        mSleepRecordItems = new ArrayList<LDSleepRecord$LDSleepRecordItem>();
    }

    //无序列化功能
    @Override
    public byte[] toLandiBytes() {
        return null;
    }

    /**
     * Layout: 2-byte year, month, day, one skipped byte, then 3-byte items of status, start hour
     * and start minute. A partial trailing item throws BufferUnderflowException.
     */
    @Override
    public void generateFromLandiBytes(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] yearBytes = new byte[2];

        buffer.get(yearBytes);

        short year = ByteUtils.bytesToShort(yearBytes);
        byte month = buffer.get();
        byte day = buffer.get();
        // 跳过一个字节
        buffer.get();

        List<LDSleepRecord$LDSleepRecordItem> sleepRecordItems = new ArrayList<>();
        LDSleepRecord$LDSleepRecordItem preItem = null;

        while (buffer.hasRemaining()) {
            LDSleepRecord$LDSleepRecordItem sleepRecordItem = new LDSleepRecord$LDSleepRecordItem();


            byte status = buffer.get();
            byte hour = buffer.get();
            byte minute = buffer.get();

            sleepRecordItem.setSleepStatus(LDSleepRecord$LDSleepStatus.valueOf(status));
            sleepRecordItem.setStartHour(hour);
            sleepRecordItem.setStartMinute(minute);
            sleepRecordItems.add(sleepRecordItem);

            // An item ends where the next one starts, so its end time is filled in only once the
            // following item has been read.
            if (preItem != null) {
                preItem.setEndHour(hour);
                preItem.setEndMinute(minute);
            }

            preItem = sleepRecordItem;
        }

        // The last item always ends at 24:00; with no items, nothing is set and the list stays
        // empty.
        if (sleepRecordItems.size() > 0) {
            if (preItem != null) {
                preItem.setEndHour((byte) 24);
                preItem.setEndMinute((byte) 0);
            }
        }

        // Fields are assigned only after a successful parse, so an exception leaves the previous
        // values intact.
        mYear = year;
        mMonth = month;
        mDayOfMonth = day;
        mSleepRecordItems = sleepRecordItems;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the year goes through an int.
     */
    protected LDSleepRecord(Parcel in) {
        mYear = (short) in.readInt();
        mMonth = in.readByte();
        mDayOfMonth = in.readByte();
        mSleepRecordItems = in.createTypedArrayList(LDSleepRecord$LDSleepRecordItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mYear);
        dest.writeByte(mMonth);
        dest.writeByte(mDayOfMonth);
        dest.writeTypedList(mSleepRecordItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator<LDSleepRecord>() {
        @Override
        public LDSleepRecord createFromParcel(Parcel in) {
            return new LDSleepRecord(in);
        }

        @Override
        public LDSleepRecord[] newArray(int size) {
            return new LDSleepRecord[size];
        }
    };
}
