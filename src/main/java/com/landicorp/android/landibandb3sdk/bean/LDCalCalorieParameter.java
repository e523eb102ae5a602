/*
 * Holds a female flag and five ints (height, weight, age, run steps and walk steps) with getters
 * and setters, and moves them through a Parcel. writeToParcel writes the flag as one byte, 1 for
 * true and 0 for false, followed by the five ints. The Parcel constructor reads them back in that
 * same order, so the two must change together.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDCalCalorieParameter implements Parcelable{

    private boolean isFemale;
    private int mHeight;
    private int mWeight;
    private int mAge;
    private int mRunsteps;
    private int mWalksteps;

    public LDCalCalorieParameter() {
    }

    public boolean isFemale() {
        return isFemale;
    }

    public void setFemale(boolean isFemale) {
        this.isFemale = isFemale;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int mWeight) {
        this.mWeight = mWeight;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int mAge) {
        this.mAge = mAge;
    }

    public int getRunsteps() {
        return mRunsteps;
    }

    public void setRunsteps(int mRunsteps) {
        this.mRunsteps = mRunsteps;
    }

    public int getWalksteps() {
        return mWalksteps;
    }

    public void setWalksteps(int mWalksteps) {
        this.mWalksteps = mWalksteps;
    }


    protected LDCalCalorieParameter(Parcel in) {
        // Any nonzero byte reads back as female.
        isFemale = in.readByte() != 0;
        mHeight = in.readInt();
        mWeight = in.readInt();
        mAge = in.readInt();
        mRunsteps = in.readInt();
        mWalksteps = in.readInt();
    }

    /**
     * Declared as a raw Creator, so createFromParcel returns Object and callers must cast the
     * result.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new LDCalCalorieParameter(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new LDCalCalorieParameter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFemale ? 1 : 0));
        dest.writeInt(mHeight);
        dest.writeInt(mWeight);
        dest.writeInt(mAge);
        dest.writeInt(mRunsteps);
        dest.writeInt(mWalksteps);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
