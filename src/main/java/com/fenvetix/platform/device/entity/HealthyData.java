/*
 * Holds a user's height, weight and sex as single bytes, taken from a PersonalParams, for output
 * as JSON or through a Parcel. The name field has only a getter and setter; it is not written to
 * JSON or the Parcel.
 */
package com.fenvetix.platform.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.newland.mtype.module.common.tlvmsgmanage.PersonalParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthyData
        implements Parcelable
{
    private byte height;
    private byte sex;
    private byte weight;
    private String name;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public HealthyData createFromParcel(Parcel in)
        {
            return new HealthyData(in);
        }

        public HealthyData[] newArray(int size)
        {
            return new HealthyData[size];
        }
    };

    public final byte getHeight()
    {
        return this.height;
    }

    public final void setHeight(byte height) {
        this.height = height;
    }

    public final byte getWeight() {
        return this.weight;
    }

    public final void setWeight(byte weight) {
        this.weight = weight;
    }

    public final byte getSex() {
        return this.sex;
    }

    public final void setSex(byte sex) {
        this.sex = sex;
    }

    public HealthyData()
    {
    }

    /**
     * Casting to byte keeps only the low 8 bits, so a value such as 180 becomes -76.
     */
    public HealthyData(PersonalParams params) {
        this.sex = ( (byte) params.getSex());
        this.height = ( (byte) params.getHeight());
        this.weight = ( (byte) params.getWeight());
    }

    /**
     * Only height, weight and sex are written, under keys of the same names.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("height", this.height);
        json.put("weight", this.weight);
        json.put("sex", this.sex);
        return json;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes height, weight and then sex, the order the Parcel constructor reads them back; the
     * name is not carried.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.height);
        dest.writeByte(this.weight);
        dest.writeByte(this.sex);
    }

    private HealthyData(Parcel in) {
        this.height = in.readByte();
        this.weight = in.readByte();
        this.sex = in.readByte();
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
