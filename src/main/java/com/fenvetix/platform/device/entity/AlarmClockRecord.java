/*
 * Holds one alarm (hour, minute, on/off flag, repeat days and title) and converts it to and from a
 * 16-byte device record, JSON and a Parcel. In the byte form, byte 0 is the hour, byte 1 the
 * minute, byte 2 a repeat bitmask whose bit 7 is the on flag, byte 3 the title length, and the
 * following bytes up to 12 of GBK title bytes. Repeat days are kept as a space-separated string of
 * the digits 0–6, one for each set bit.
 */
package com.fenvetix.platform.device.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClockRecord
        implements Parcelable
{
    /**
     * The 99 defaults last only for the no-argument constructor; every other constructor
     * overwrites them.
     */
    private byte hour = 99;
    private byte minute = 99;
    private boolean open = false;
    private String repeat;
    private String title;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public AlarmClockRecord createFromParcel(Parcel in)
        {
            return new AlarmClockRecord(in);
        }

        public AlarmClockRecord[] newArray(int size)
        {
            return new AlarmClockRecord[size];
        }
    };

    public AlarmClockRecord()
    {

    }

    /**
     * Reads hour, minute, open, title and repeat in the order writeToParcel writes them.
     */
    private AlarmClockRecord(Parcel in)
    {
        this.hour = in.readByte();
        this.minute = in.readByte();
        this.open = (in.readByte() != 0);
        this.title = in.readString();
        this.repeat = in.readString();
    }

    /**
     * Missing keys give false, 0, 0 and empty strings. The ints are cast to byte, so values
     * outside -128..127 wrap.
     */
    private AlarmClockRecord(JSONObject json) {
        this.open = json.optBoolean("open", false);
        this.hour = ((byte) json.optInt("hour", 0));
        this.minute = ((byte) json.optInt("minute", 0));
        this.title = json.optString("title", "");
        this.repeat = json.optString("repeat", "");
    }

    /**
     * Byte 2 feeds both the repeat days (bits 0–6) and the open flag (bit 7); for example, 0x85
     * gives open true and repeat "0 2".
     */
    public AlarmClockRecord(byte[] record) {
        byte[] bytes = new byte[1 + record.length];
        System.arraycopy(record, 0, bytes, 0, record.length);
        this.hour = bytes[0];
        this.minute = bytes[1];
        this.repeat = formatRepeatDays(bytes[2]);
        this.open = ((0x80 & bytes[2]) != 0);
        this.title = decodeTitle(bytes);
    }

    public final byte getHour() {
        return this.hour;
    }

    public final void setHour(byte hour) {
        this.hour = hour;
    }

    public final byte getMinute() {
        return this.minute;
    }

    public final void setMinute(byte minute) {
        this.minute = minute;
    }

    public final boolean isOpen() {
        return this.open;
    }

    public final void setOpen(boolean open) {
        this.open = open;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getRepeat() {
        return this.repeat;
    }

    public final void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    /**
     * Example: bits 0b0000101 give "0 " and then "0 2 ", and the trailing space is cut to leave "0
     * 2". No set bits give "".
     */
    private static String formatRepeatDays(byte repeatBits) {
        char[] digits = "0123456".toCharArray();
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++)
            if ((1 & repeatBits >> i) > 0)
            {
                days.append(digits[i]);
                days.append(" ");
            }
        int j = days.length();
        if (j > 0)
            days.setLength(j - 1);
        return days.toString();
    }

    /**
     * Each character whose value minus '0' falls in 0..6 sets that bit, and spaces or other
     * characters are ignored; "1 3" gives 0b1010, that is 10.
     */
    private byte encodeRepeatBits() {
        byte b = 0;
        if (!TextUtils.isEmpty(this.repeat)) {
            int i = this.repeat.length();
            for (int j = 0; j < i; j++)
            {
                int k = -48 + this.repeat.charAt(j);
                if ((k <= 6) && (k >= 0))
                    b |= 1 << k;
            }
        }
        return b;
    }

    /**
     * Takes the smaller of bytes[3] and the bytes available after offset 4 as the title length and
     * decodes it as GBK. It returns "" if GBK is unsupported.
     */
    private static String decodeTitle(byte[] bytes) {
        int i = bytes.length - 4;
        if (i > bytes[3])
            i = bytes[3];
        byte[] titleBytes = new byte[i];
        System.arraycopy(bytes, 4, titleBytes, 0, titleBytes.length);
        String str = "";
        try {
            str = new String(titleBytes, "GBK");

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * For hour 7, minute 30, repeat "0 6" and open true, the first three bytes are 7, 30 and
     * 0x41|0x80 = 0xC1. With no title, bytes 3–15 stay 0. A title is cut to 12 characters in the
     * field itself, and its GBK bytes are capped at 12.
     */
    public final byte[] toBytes() {
        byte[] bytes = new byte[16];
        bytes[15] = 0;
        bytes[0] = this.hour;
        bytes[1] = this.minute;
        bytes[2] = encodeRepeatBits();
        byte b = bytes[2];
        int i = this.open ? 128 : 0;
        bytes[2] = ((byte) (i | b));
        if (TextUtils.isEmpty(this.title) || this.title.length() <= 0)
            return bytes;
        if (this.title.length() > 12)
            this.title = this.title.substring(0, 12);
        try
        {
            byte[] titleBytes = this.title.getBytes("GBK");
            int length;
            if (titleBytes.length > 12)
                length = 12;
            else
                length = titleBytes.length;
            bytes[3] = ((byte) length);
            System.arraycopy(titleBytes, 0, bytes, 4, length);

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("open", this.open);
        json.put("hour", this.hour);
        json.put("minute", this.minute);
        json.put("title", this.title);
        json.put("repeat", this.repeat);
        return json;
    }

    /**
     * Each array element is read as an object and becomes one record in the same order.
     */
    public static List<AlarmClockRecord> fromJsonArray(JSONArray array) {
        int i = array.length();
        ArrayList records = new ArrayList();
        for (int j = 0; j < i; j++)
        {
            JSONObject json = array.optJSONObject(j);
            records.add(new AlarmClockRecord(json));
        }
        return records;
    }

    public static JSONArray toJsonArray(List<AlarmClockRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        // Null entries in the list are skipped rather than written as JSON nulls.
        for (AlarmClockRecord record : records)
        {
            if (record != null)
                array.put(record.toJson());
        }

        return array;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * This write order must match the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte(this.hour);
        dest.writeByte(this.minute);
        dest.writeByte((byte) (this.open ? 1 : 0));
        dest.writeString(this.title);
        dest.writeString(this.repeat);
    }
}
