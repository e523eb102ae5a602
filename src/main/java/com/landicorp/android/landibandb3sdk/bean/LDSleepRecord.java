/*
 * Parses one day of sleep data from a band's byte payload and carries it between Android
 * components as a Parcelable. generateFromLandiBytes reads a date header and then a run of status
 * and time entries, turning each entry into an LDSleepRecordItem whose end time is taken from the
 * next entry's start. LDSleepStatus maps the raw status byte to a constant and is parcelled as
 * that integer. Parsing only goes one way, since toLandiBytes produces no bytes.
 */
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

    /**
     * Date of the record, zero until a payload is parsed or a setter is called.
     */
    private short mYear;
    private byte mMonth;
    private byte mDayOfMonth;
    private List<LDSleepRecordItem> mSleepRecordItems;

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

    public List<LDSleepRecordItem> getSleepRecordItems() {
        return mSleepRecordItems;
    }

    public void setSleepRecordItems(List<LDSleepRecordItem> sleepRecordItems) {
        mSleepRecordItems = sleepRecordItems;
    }

    /**
     * Starts with a zero date and an empty item list rather than null.
     */
    public LDSleepRecord() {
        mYear = 0;
        mMonth = 0;
        mDayOfMonth = 0;
        mSleepRecordItems = new ArrayList<LDSleepRecordItem>();
    }

    //无序列化功能
    @Override
    public byte[] toLandiBytes() {
        // Callers get null rather than an encoded payload.
        return null;
    }

    @Override
    public void generateFromLandiBytes(byte[] data) {
        // Layout: two year bytes decoded by ByteUtils.bytesToShort, one month byte, one day byte
        // and one skipped byte, then three-byte entries of status, hour and minute until the data
        // ends.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] yearBytes = new byte[2];

        buffer.get(yearBytes);

        short year = ByteUtils.bytesToShort(yearBytes);
        byte month = buffer.get();
        byte day = buffer.get();
        // 跳过一个字节
        buffer.get();

        // A payload of exactly five bytes has no entries and yields an empty list.
        List<LDSleepRecordItem> sleepRecordItems = new ArrayList<>();
        LDSleepRecordItem preItem = null;

        // A tail that is not a whole three-byte entry makes buffer.get throw
        // BufferUnderflowException; the fields are assigned only after the loop, so a failed parse
        // leaves the old values in place.
        while (buffer.hasRemaining()) {
            LDSleepRecordItem sleepRecordItem = new LDSleepRecordItem();


            byte status = buffer.get();
            byte hour = buffer.get();
            byte minute = buffer.get();

            // Unknown status codes fall back to SLEEP_STATUS_START through LDSleepStatus.valueOf.
            sleepRecordItem.setSleepStatus(LDSleepStatus.valueOf(status));
            sleepRecordItem.setStartHour(hour);
            sleepRecordItem.setStartMinute(minute);
            sleepRecordItems.add(sleepRecordItem);

            // Each entry ends where the next begins: entries (1, 22, 30) and (2, 23, 10) give a
            // deep sleep from 22:30 to 23:10 and a light sleep starting at 23:10.
            if (preItem != null) {
                preItem.setEndHour(hour);
                preItem.setEndMinute(minute);
            }

            preItem = sleepRecordItem;
        }

        // The last entry is closed at 24:00, so in the example above the light sleep runs from
        // 23:10 to 24:00; with no entries nothing is closed.
        if (sleepRecordItems.size() > 0) {
            if (preItem != null) {
                preItem.setEndHour((byte) 24);
                preItem.setEndMinute((byte) 0);
            }
        }

        mYear = year;
        mMonth = month;
        mDayOfMonth = day;
        mSleepRecordItems = sleepRecordItems;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the year travels as an int and is
     * narrowed back to short.
     */
    protected LDSleepRecord(Parcel in) {
        mYear = (short) in.readInt();
        mMonth = in.readByte();
        mDayOfMonth = in.readByte();
        mSleepRecordItems = in.createTypedArrayList(LDSleepRecordItem.CREATOR);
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

    /**
     * One span of a single sleep status between a start and an end time of day, each held as hour
     * and minute bytes.
     */
    public static class LDSleepRecordItem implements Parcelable {

        private LDSleepStatus SleepStatus;

        private byte mStartHour;
        private byte mStartMinute;

        private byte mEndHour;
        private byte mEndMinute;

        public LDSleepStatus getSleepStatus() {
            return SleepStatus;
        }

        public void setSleepStatus(LDSleepStatus sleepStatus) {
            SleepStatus = sleepStatus;
        }

        public byte getStartHour() {
            return mStartHour;
        }

        public void setStartHour(byte startHour) {
            mStartHour = startHour;
        }

        public byte getStartMinute() {
            return mStartMinute;
        }

        public void setStartMinute(byte startMinute) {
            mStartMinute = startMinute;
        }

        public byte getEndHour() {
            return mEndHour;
        }

        public void setEndHour(byte endHour) {
            mEndHour = endHour;
        }

        public byte getEndMinute() {
            return mEndMinute;
        }

        public void setEndMinute(byte endMinute) {
            mEndMinute = endMinute;
        }


        public LDSleepRecordItem() {
        }

        protected LDSleepRecordItem(Parcel in) {
            // The status is read with LDSleepStatus's class loader and rebuilt by its CREATOR from
            // the stored integer.
            SleepStatus = in.readParcelable(LDSleepStatus.class.getClassLoader());
            mStartHour = in.readByte();
            mStartMinute = in.readByte();
            mEndHour = in.readByte();
            mEndMinute = in.readByte();
        }

        public static final Creator CREATOR = new Creator<LDSleepRecordItem>() {
            @Override
            public LDSleepRecordItem createFromParcel(Parcel in) {
                return new LDSleepRecordItem(in);
            }

            @Override
            public LDSleepRecordItem[] newArray(int size) {
                return new LDSleepRecordItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match the Parcel constructor: status, start hour, start minute, end hour,
            // end minute.
            dest.writeParcelable(SleepStatus, flags);
            dest.writeByte(this.mStartHour);
            dest.writeByte(this.mStartMinute);
            dest.writeByte(this.mEndHour);
            dest.writeByte(this.mEndMinute);
        }


    }

    // 睡眠状态
    public enum LDSleepStatus implements Parcelable {
        /**
         * Declaration order differs from the values, so ordinal() is not the wire code:
         * SLEEP_STATUS_LIGHT has ordinal 1 but value 2.
         */
        SLEEP_STATUS_START(0),
        SLEEP_STATUS_LIGHT(2),
        SLEEP_STATUS_DEEP(1),
        SLEEP_STATUS_END(3),
        SLEEP_STATUS_TAKE_OFF(4);

        private int mValue;

        LDSleepStatus(int value) {
            this.mValue = value;
        }

        public final int getValue() {
            return mValue;
        }

        /**
         * The value lives on the shared enum constant, so changing it affects every holder of that
         * constant and what writeToParcel then writes.
         */
        public final void setValue(int value) {
            mValue = value;
        }

        /**
         * Overloads the built-in valueOf(String); codes 3 and 5 both map to SLEEP_STATUS_END, and
         * any code outside 0 to 5 falls back to SLEEP_STATUS_START.
         */
        public static LDSleepStatus valueOf(int value) {
            LDSleepStatus status = SLEEP_STATUS_START;
            switch (value) {
                case 0:
                    status = SLEEP_STATUS_START;
                    break;
                case 1:
                    status = SLEEP_STATUS_DEEP;
                    break;
                case 2:
                    status = SLEEP_STATUS_LIGHT;
                    break;
                case 3:
                    status = SLEEP_STATUS_END;
                    break;
                case 4:
                    status = SLEEP_STATUS_TAKE_OFF;
                    break;
                case 5:
                    status = SLEEP_STATUS_END;
                    break;

                default:
                    break;
            }

            return status;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel out, int flags) {
            // Only the integer is written and reading runs it back through valueOf, so a constant
            // whose value was changed to 7 comes back as SLEEP_STATUS_START.
            out.writeInt(mValue);
        }

        public static final Creator CREATOR = new Creator<LDSleepStatus>() {
            @Override
            public LDSleepStatus createFromParcel(Parcel in) {
                return valueOf(in.readInt());
            }

            @Override
            public LDSleepStatus[] newArray(int size) {
                return new LDSleepStatus[size];
            }
        };
    }
}
