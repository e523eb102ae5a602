/*
 * Decodes one day of step data from a fixed-size band payload into a date, optional distance and
 * calorie totals and a list of two-byte step counts, and can encode the date and steps back into
 * bytes. The record and each LDSportRecordItem both follow the LDTransferProtocol pair
 * toLandiBytes and generateFromLandiBytes, and both are Parcelable for passing between Android
 * components. The record hands each two-byte slot to an item to decode or encode.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 解析sdk返回的byte[]数组为java对象。
 */

public class LDSportRecord implements Parcelable, LDTransferProtocol {

    /**
     * Simple class name, used only in toString.
     */
    private final String TAG = this.getClass().getSimpleName();

    private short mYear;
    private byte mMonth;
    private byte mDayOfMonth;
    private int distance;
    private int calorie;
    /**
     * Null until generateFromLandiBytes succeeds or setSportRecordItems is called, since the
     * no-arg constructor sets nothing.
     */
    private List<LDSportRecordItem> mSportRecordItems;

    public LDSportRecord() {

    }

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

    public List<LDSportRecordItem> getSportRecordItems() {
        return mSportRecordItems;
    }

    public void setSportRecordItems(List<LDSportRecordItem> sportRecordItems) {
        mSportRecordItems = sportRecordItems;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    @Override
    public byte[] toLandiBytes() {
        // Needs a non-null item list. Four header bytes plus two per item, so 288 items give 580
        // bytes, the short payload length that generateFromLandiBytes accepts; distance and
        // calorie are not written.
        ByteBuffer buffer = ByteBuffer.allocate(4 + mSportRecordItems.size() * 2);

        // The year is written low byte first, as generateFromLandiBytes reads it.
        byte[] yearBytes = ByteUtils.shortToByteArray(mYear);

        buffer.put(yearBytes);

        buffer.put(mMonth);
        buffer.put(mDayOfMonth);

        for (LDSportRecordItem item : mSportRecordItems) {
            buffer.put(item.toLandiBytes());
        }

        return buffer.array();
    }

    @Override
    public void generateFromLandiBytes(byte[] data) {
        // Only payloads of 580 or 588 bytes are parsed; null or any other length returns with
        // every field unchanged.
        if (data == null) {
            return;
        }

        ByteBuffer buffer;
        // 580 bytes is four header bytes plus 288 two-byte step slots.
        if (data.length == 580) {
            buffer = ByteBuffer.wrap(data);
        } else if (data.length == 588) {

            // The 588-byte form is the 580-byte form followed by four distance bytes at offsets
            // 580 to 583 and four calorie bytes at 584 to 587, each decoded by
            // ByteUtils.bytesToInt.
            byte[] old = Arrays.copyOfRange(data, 0, 580);

            buffer = ByteBuffer.wrap(old);

            ByteBuffer distanceBuffer = ByteBuffer.allocate(4);
            distanceBuffer.put(data, 580, 4);
            distance = ByteUtils.bytesToInt(distanceBuffer.array());

            distanceBuffer.clear();

            ByteBuffer calorieBuffer = ByteBuffer.allocate(4);
            calorieBuffer.put(data, 584, 4);
            calorie = ByteUtils.bytesToInt(calorieBuffer.array());

            calorieBuffer.clear();

        } else {
            return;
        }

        // For a 580-byte payload, distance and calorie keep whatever values they had before this
        // call.
        byte[] yearBytes = new byte[2];

        buffer.get(yearBytes);

        short year = ByteUtils.bytesToShort(yearBytes);
        byte month = buffer.get();
        byte day = buffer.get();

        List<LDSportRecordItem> sportRecordItems = new ArrayList<>();

        // The 576 bytes left after the header always divide into 288 items, so each two-byte read
        // succeeds.
        while (buffer.hasRemaining()) {

            byte[] itemData = new byte[2];
            buffer.get(itemData);

            LDSportRecordItem item = new LDSportRecordItem();
            item.generateFromLandiBytes(itemData);
            sportRecordItems.add(item);
        }

        // Date and items are assigned together only after parsing completes.
        mYear = year;
        mMonth = month;
        mDayOfMonth = day;
        mSportRecordItems = sportRecordItems;

    }

    /**
     * Must read in the exact order writeToParcel writes: year as int, month, day, distance,
     * calorie, then the item list.
     */
    protected LDSportRecord(Parcel in) {
        mYear = (short) in.readInt();
        mMonth = in.readByte();
        mDayOfMonth = in.readByte();
        distance = in.readInt();
        calorie = in.readInt();
        mSportRecordItems = in.createTypedArrayList(LDSportRecordItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mYear);
        dest.writeByte(mMonth);
        dest.writeByte(mDayOfMonth);
        dest.writeInt(distance);
        dest.writeInt(calorie);
        dest.writeTypedList(mSportRecordItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator<LDSportRecord>() {
        @Override
        public LDSportRecord createFromParcel(Parcel in) {
            return new LDSportRecord(in);
        }

        @Override
        public LDSportRecord[] newArray(int size) {
            return new LDSportRecord[size];
        }
    };

    //解析后返回java对象 toString方法
    @Override
    public String toString() {
        return "LDSportRecord{" +
                "TAG='" + TAG + '\'' +
                ", mYear=" + mYear +
                ", mMonth=" + mMonth +
                ", mDayOfMonth=" + mDayOfMonth +
                ", calorie=" + calorie +
                ", distance=" + distance +
                ", mSportRecordItems=" + mSportRecordItems +
                '}';
    }

    public static class LDSportRecordItem implements Parcelable, LDTransferProtocol {

        /**
         * Step count for one slot; only its low 16 bits survive toLandiBytes.
         */
        private int mWalkStep;

        public LDSportRecordItem() {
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

            // Low byte first: 1000 (0x03E8) is written as 0xE8 then 0x03, and 70000 loses the bits
            // above 16 and is stored as 4464.
            buffer.put((byte) (mWalkStep & 0Xff));
            buffer.put((byte) ((mWalkStep >> 8) & 0xff));

            return buffer.array();
        }

        @Override
        public void generateFromLandiBytes(byte[] data) {
            // Reads the first two bytes of data, so shorter input throws BufferUnderflowException
            // and extra bytes are ignored.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            byte[] walkStep = new byte[2];

            buffer.get(walkStep);

            mWalkStep = ByteUtils.bytesToInt(walkStep);
        }

        protected LDSportRecordItem(Parcel in) {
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

        public static final Creator CREATOR = new Creator<LDSportRecordItem>() {
            @Override
            public LDSportRecordItem createFromParcel(Parcel in) {
                return new LDSportRecordItem(in);
            }

            @Override
            public LDSportRecordItem[] newArray(int size) {
                return new LDSportRecordItem[size];
            }
        };
    }
}
