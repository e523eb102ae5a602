/*
 * Holds a wearer's sex, height, weight and birthday text and carries them across parcels. The
 * parcel order is height, weight, birthday, then sex, and the protected Parcel constructor must
 * read them in that order. SEX is itself parcelable: it writes only its ordinal, which SEXCreator
 * maps back to a constant.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LD 个人信息实体类
 */
public class LDPersonalInfo implements Parcelable {

    private SEX sex; //性别
    private int height; //高度
    private int weight; //体重
    private String birthday;

    public SEX getSex() {
        return sex;
    }

    public void setSex(SEX sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public LDPersonalInfo() {
    }

    protected LDPersonalInfo(Parcel in) {
        height = in.readInt();
        weight = in.readInt();
        birthday = in.readString();
        // readParcelable reads the class name written by writeParcelable and hands the rest of the
        // data to SEX's CREATOR; a null sex comes back as null.
        sex = in.readParcelable(SEX.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(birthday);
        dest.writeParcelable(sex, flags);
    }

    public static final Creator CREATOR = new LDPersonalInfoCreator();

    /**
     * 性别的枚举定义
     */
    public enum SEX implements Parcelable {
        SEX_FEMALE, SEX_MALE;

        public static final Creator CREATOR = new SEXCreator();

        @Override
        final public void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is written, so reordering or inserting constants changes what
            // earlier parcels decode to. For example, 1 means SEX_MALE only while that constant is
            // second.
            dest.writeInt(ordinal());
        }

        @Override
        final public int describeContents() {
            return 0;
        }
    }
}
