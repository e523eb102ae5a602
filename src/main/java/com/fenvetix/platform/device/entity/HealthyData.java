package com.fenvetix.platform.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.newland.mtype.module.common.tlvmsgmanage.PersonalParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Height, weight and sex are kept as single bytes. name is carried in neither the parcel nor the
 * JSON.
 */
public class HealthyData
        implements Parcelable
{
    private byte height;
    private byte sex;
    private byte weight;
    private String name;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public HealthyData createFromParcel(Parcel paramParcel)
        {
            return new HealthyData(paramParcel);
        }

        public HealthyData[] newArray(int paramInt)
        {
            return new HealthyData[paramInt];
        }
    };

    public final byte getHeight()
    {
        return this.height;
    }

    public final void setHeight(byte paramByte) {
        this.height = paramByte;
    }

    public final byte getWeight() {
        return this.weight;
    }

    public final void setWeight(byte paramByte) {
        this.weight = paramByte;
    }

    public final byte getSex() {
        return this.sex;
    }

    public final void setSex(byte paramByte) {
        this.sex = paramByte;
    }

    public HealthyData()
    {
    }

    public HealthyData(PersonalParams paramPersonalParams) {
        // Each cast keeps only the low 8 bits, so values above 127 turn negative; a height of 180
        // becomes -76.
        this.sex = ( (byte) paramPersonalParams.getSex());
        this.height = ( (byte) paramPersonalParams.getHeight());
        this.weight = ( (byte) paramPersonalParams.getWeight());
    }

    /**
     * name is left out, so it does not survive a JSON round trip.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject localJSONObject = new JSONObject();
        localJSONObject.put("height", this.height);
        localJSONObject.put("weight", this.weight);
        localJSONObject.put("sex", this.sex);
        return localJSONObject;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: height, weight, sex. name is not written and is
     * null after unparcelling.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeByte(this.height);
        paramParcel.writeByte(this.weight);
        paramParcel.writeByte(this.sex);
    }

    private HealthyData(Parcel paramParcel) {
        this.height = paramParcel.readByte();
        this.weight = paramParcel.readByte();
        this.sex = paramParcel.readByte();
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String paramString) {
        this.name = paramString;
    }
}
