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

/**
 * Alarm entry with a 16-byte device form: [0] hour, [1] minute, [2] bit 7 open and bits 0 to 6
 * repeat days, [3] title length, [4..] title in GBK, at most 12 bytes.
 */
public class AlarmClockRecord
        implements Parcelable
{
    /**
     * 99 lies outside any hour or minute. The JSON constructor defaults to 0 instead.
     */
    private byte hour = 99;
    private byte minute = 99;
    private boolean open = false;
    private String repeat;
    private String title;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public AlarmClockRecord createFromParcel(Parcel paramParcel)
        {
            return new AlarmClockRecord(paramParcel);
        }

        public AlarmClockRecord[] newArray(int paramInt)
        {
            return new AlarmClockRecord[paramInt];
        }
    };

    public AlarmClockRecord()
    {

    }

    private AlarmClockRecord(Parcel paramParcel)
    {
        this.hour = paramParcel.readByte();
        this.minute = paramParcel.readByte();
        this.open = (paramParcel.readByte() != 0);
        this.title = paramParcel.readString();
        this.repeat = paramParcel.readString();
    }

    private AlarmClockRecord(JSONObject paramJSONObject) {
        this.open = paramJSONObject.optBoolean("open", false);
        this.hour = ((byte) paramJSONObject.optInt("hour", 0));
        this.minute = ((byte) paramJSONObject.optInt("minute", 0));
        this.title = paramJSONObject.optString("title", "");
        this.repeat = paramJSONObject.optString("repeat", "");
    }

    public AlarmClockRecord(byte[] paramArrayOfByte) {
        // The extra trailing zero lets a 3-byte record decode with a title length of 0 and an
        // empty title.
        byte[] arrayOfByte = new byte[1 + paramArrayOfByte.length];
        System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, paramArrayOfByte.length);
        this.hour = arrayOfByte[0];
        this.minute = arrayOfByte[1];
        this.repeat = formatRepeatDays(arrayOfByte[2]);
        // Bit 7 holds the open flag; formatRepeatDays reads only bits 0 to 6.
        this.open = ((0x80 & arrayOfByte[2]) != 0);
        this.title = decodeTitle(arrayOfByte);
    }

    public final byte getHour() {
        return this.hour;
    }

    public final void setHour(byte paramByte) {
        this.hour = paramByte;
    }

    public final byte getMinute() {
        return this.minute;
    }

    public final void setMinute(byte paramByte) {
        this.minute = paramByte;
    }

    public final boolean isOpen() {
        return this.open;
    }

    public final void setOpen(boolean paramBoolean) {
        this.open = paramBoolean;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String paramString) {
        this.title = paramString;
    }

    public final String getRepeat() {
        return this.repeat;
    }

    public final void setRepeat(String paramString) {
        this.repeat = paramString;
    }

    /**
     * Each set bit 0 to 6 becomes its digit, separated by spaces. For example, 0x85 gives "0 2",
     * because bit 7 is ignored.
     */
    private static String formatRepeatDays(byte paramByte) {
        char[] arrayOfChar = "0123456".toCharArray();
        StringBuilder localStringBuilder1 = new StringBuilder();
        for (int i = 0; i < 7; i++)
            if ((1 & paramByte >> i) > 0)
            {
                localStringBuilder1.append(arrayOfChar[i]);
                localStringBuilder1.append(" ");
            }
        int j = localStringBuilder1.length();
        if (j > 0)
            localStringBuilder1.setLength(j - 1);
        return localStringBuilder1.toString();
    }

    /**
     * Reverse of formatRepeatDays: each char '0' to '6' sets its bit, and spaces or other chars
     * are skipped, so "0 2" gives 0x05. Repeated digits are harmless.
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

    private static String decodeTitle(byte[] paramArrayOfByte) {
        // Takes the smaller of the stated length in [3] and the bytes actually present after the
        // 4-byte header.
        int i = paramArrayOfByte.length - 4;
        if (i > paramArrayOfByte[3])
            i = paramArrayOfByte[3];
        byte[] arrayOfByte = new byte[i];
        System.arraycopy(paramArrayOfByte, 4, arrayOfByte, 0, arrayOfByte.length);
        String str = "";
        try {
            // If GBK is unavailable the title falls back to "".
            String localObject = new String(arrayOfByte, "GBK");
            str = localObject;

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public final byte[] toBytes() {
        byte[] arrayOfByte = new byte[16];
        arrayOfByte[15] = 0;
        arrayOfByte[0] = this.hour;
        arrayOfByte[1] = this.minute;
        arrayOfByte[2] = encodeRepeatBits();
        byte b = arrayOfByte[2];
        int i = this.open ? 128 : 0;
        arrayOfByte[2] = ((byte) (i | b));
        // With no title, byte [3] stays 0, which decodes as an empty title.
        if (TextUtils.isEmpty(this.title) || this.title.length() <= 0)
            return arrayOfByte;
        // This also shortens the stored title. GBK may take 2 bytes per char, so the byte count is
        // capped again: 8 two-byte chars make 16 bytes, and only 12 are kept.
        if (this.title.length() > 12)
            this.title = this.title.substring(0, 12);
        try
        {
            byte[] arrayOfByte2 = this.title.getBytes("GBK");
            int length;
            if (arrayOfByte2.length > 12)
                length = 12;
            else
                length = arrayOfByte2.length;
            arrayOfByte[3] = ((byte) length);
            System.arraycopy(arrayOfByte2, 0, arrayOfByte, 4, length);

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return arrayOfByte;
    }

    /**
     * Keys match the JSONObject constructor, so fromJsonArray reads back what toJsonArray writes.
     */
    private JSONObject toJson() throws JSONException {
        JSONObject localJSONObject = new JSONObject();
        localJSONObject.put("open", this.open);
        localJSONObject.put("hour", this.hour);
        localJSONObject.put("minute", this.minute);
        localJSONObject.put("title", this.title);
        localJSONObject.put("repeat", this.repeat);
        return localJSONObject;
    }

    public static List<AlarmClockRecord> fromJsonArray(JSONArray paramJSONArray) {
        int i = paramJSONArray.length();
        ArrayList localArrayList = new ArrayList();
        for (int j = 0; j < i; j++)
        {
            JSONObject localJSONObject = paramJSONArray.optJSONObject(j);
            localArrayList.add(new AlarmClockRecord(localJSONObject));
        }
        return localArrayList;
    }

    /**
     * Null entries are skipped, so the array can be shorter than the list.
     */
    public static JSONArray toJsonArray(List<AlarmClockRecord> paramList) throws JSONException {
        JSONArray localJSONArray = new JSONArray();
        for (AlarmClockRecord record : paramList)
        {
            if (record != null)
                localJSONArray.put(record.toJson());
        }

        return localJSONArray;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: hour, minute, open, title, repeat.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        paramParcel.writeByte(this.hour);
        paramParcel.writeByte(this.minute);
        paramParcel.writeByte((byte) (this.open ? 1 : 0));
        paramParcel.writeString(this.title);
        paramParcel.writeString(this.repeat);
    }
}
