/*
 * Holds one alarm: hour, minute, an on/off flag, a GBK title and seven repeat flags at indexes 0
 * to 6. toLandiBytes packs these as two time bytes, then one status byte whose bits 0 to 6 are the
 * repeat flags and bit 7 the on flag, then a title length byte and the title.
 * generateFromLandiBytes reads the same layout back into an existing object. Parceling writes the
 * fields in a fixed order, with the repeats as a typed list of AlarmClockRepeat values.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;

public class LDAlarmClockRecord implements Parcelable, LDTransferProtocol
{

    private byte hour;
    private byte minute;
    private boolean isOpen;
    private String title;

    /**
     * Entry i matches bit i of the status byte; the public constructor fills all seven with
     * ALARM_NO_REPEAT, so decoding can set entries by index.
     */
    private ArrayList alarmClockRepeats;
    private final String TAG = getClass().getSimpleName();

    public LDAlarmClockRecord(){
        alarmClockRepeats = new ArrayList<LDAlarmClockRecord.AlarmClockRepeat>(7);
        for(int i=0;i<7;i++) {
            alarmClockRepeats.add(LDAlarmClockRecord.AlarmClockRepeat.ALARM_NO_REPEAT);
        }
    }
    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList getAlarmClockRepeats() {
        return alarmClockRepeats;
    }

    public void setAlarmClockRepeats(ArrayList alarmClockRepeats) {
        this.alarmClockRepeats = alarmClockRepeats;
    }

    @Override
    public byte[] toLandiBytes() {
        byte[] content = null;
        byte[] titleBytes = null;
        int len = 0;
        // A null or empty title gives length 0 and no title bytes.
        if (!TextUtils.isEmpty(title)) {
            try {
                titleBytes = title.getBytes("GBK");
                len = titleBytes.length;
            } catch (UnsupportedEncodingException e) {
                // If GBK is not supported, the method returns null instead of a record.
                return content;
            }
        }
        // Two time bytes, one status byte and one length byte come before the title; for example,
        // a 4-byte title makes an 8-byte record.
        ByteBuffer byteBuffer = ByteBuffer.allocate(2 + 1 + len + 1);
        // The decimal values are formatted as text and handed to hex2byte; for example, 7:30
        // becomes the text "0730".
        byte[] byteTiming = ByteUtils.hex2byte(String.format("%02d%02d",hour,minute));
        byteBuffer.put(byteTiming);

        BitSet bitSet = new BitSet();
        for(int i=0;i<this.alarmClockRepeats.size();i++){
            AlarmClockRepeat status = (AlarmClockRepeat) this.alarmClockRepeats.get(i);
            if(status == AlarmClockRepeat.ALARM_REPEAT)
                bitSet.set(i,true);
            else
                bitSet.set(i,false);
        }

        // Bit 7 is written after the repeat loop, so it always reflects isOpen.
        if(isOpen)
            bitSet.set(7,true);
        else
            bitSet.set(7, false);

        // For example, repeats at indexes 0 and 2 with the alarm on give bits 0, 2 and 7, which is
        // 1 + 4 + 128 = 0x85.
        byte[] bytesBitSet = bitSet.toByteArray();
        // an empty bit set yields no bytes, but the record always holds one status byte
        byteBuffer.put(bytesBitSet.length > 0 ? bytesBitSet[0] : 0);

        int titleLen = len & 0x0ff;
        byteBuffer.put((byte)titleLen);

        if(titleBytes != null)
            byteBuffer.put(titleBytes);

        content = byteBuffer.array();

        return content;
    }

    /**
     * Expects the layout toLandiBytes writes; with fewer than four bytes, ByteBuffer.get throws
     * BufferUnderflowException.
     */
    @Override
    public void generateFromLandiBytes(byte[] content) throws UnsupportedEncodingException {
        ByteBuffer byteBuffer = ByteBuffer.wrap(content);
        byte _hour = byteBuffer.get();
        byte _minute = byteBuffer.get();

        byte []byteHour = new byte[1];
        byteHour[0] = _hour;
        String sHour = ByteUtils.byteArray2HexString(byteHour);

        byte []byteMinute = new byte[1];
        byteMinute[0] = _minute;
        String sMinute = ByteUtils.byteArray2HexString(byteMinute);

        // Each byte is rendered as hex text and parsed as decimal, reversing the encoding: 0x30
        // gives "30", which gives 30. Hex text containing a letter makes parseByte throw
        // NumberFormatException.
        hour = Byte.parseByte(sHour);
        minute = Byte.parseByte(sMinute);

        int index = 0;
        byte tmp = byteBuffer.get();
        byte[] weeks = new byte[1];
        weeks[0] = Byte.valueOf(tmp);
        BitSet bitSet = BitSet.valueOf(weeks);
        // Only set bits change the list; clear bits leave each existing entry as it was.
        while (index < 7){
            if(bitSet.get(index))
            this.alarmClockRepeats.set(index,LDAlarmClockRecord.AlarmClockRepeat.ALARM_REPEAT);

            index ++;
        }

        if(bitSet.get(7))
            this.isOpen = true;
        else
            this.isOpen = false;

        // The length byte is read unsigned, so it ranges from 0 to 255.
        int lenTitle = byteBuffer.get() & 0xff;
        // When fewer bytes remain than the length byte claims, the title keeps its previous value.
        if(byteBuffer.remaining() >= lenTitle){
            byte[] contentTitle = new byte[lenTitle];
            byteBuffer.get(contentTitle);
            this.title = new String(contentTitle,"GBK");
        }


    }

    /**
     * Each value is parceled as its ordinal and mapped back through values()[n], so reordering the
     * constants changes what stored parcels decode to.
     */
    public enum AlarmClockRepeat implements Parcelable {

        ALARM_REPEAT,
        ALARM_NO_REPEAT;

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
        {
            private LDAlarmClockRecord.AlarmClockRepeat fromParcel(Parcel parcel)
            {
                return LDAlarmClockRecord.AlarmClockRepeat.values()[parcel.readInt()];
            }

            @Override
            public final Object createFromParcel(Parcel parcel)
            {
                return fromParcel(parcel);
            }

            @Override
            public final Object[] newArray(int i)
            {
                return createArray(i);
            }

            private LDAlarmClockRecord.AlarmClockRepeat[] createArray(int i)
            {
                return new LDAlarmClockRecord.AlarmClockRepeat[i];
            }
        };


        @Override
        public final void writeToParcel(Parcel parcel, int i)
        {
            parcel.writeInt(ordinal());
        }


        @Override
        public final int describeContents()
        {
            return 0;
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the repeat list is rebuilt
     * through the enum's CREATOR.
     */
    protected LDAlarmClockRecord(Parcel in) {
        hour = in.readByte();
        minute = in.readByte();
        isOpen = in.readByte() != 0;
        title = in.readString();
        alarmClockRepeats = in.createTypedArrayList(LDAlarmClockRecord.AlarmClockRepeat.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(hour);
        dest.writeByte(minute);
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeString(title);
        dest.writeTypedList(alarmClockRepeats);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Creator<LDAlarmClockRecord>() {
        @Override
        public LDAlarmClockRecord createFromParcel(Parcel in) {
            return new LDAlarmClockRecord(in);
        }

        @Override
        public LDAlarmClockRecord[] newArray(int size) {
            return new LDAlarmClockRecord[size];
        }
    };
}
