/*
 * Holds a walking step count and a running step count, both starting at zero, and carries them
 * across an Android Parcel. writeToParcel writes walk then run as two ints, and the Parcel
 * constructor reads them back in that same order.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDStepSize implements Parcelable {

    private int mWalkStep;
    private int mRunStep;

    public LDStepSize() {
        mWalkStep = 0;
        mRunStep = 0;
    }

    public int getWalkStep() {
        return mWalkStep;
    }

    public void setWalkStep(int walkStep) {
        mWalkStep = walkStep;
    }

    public int getRunStep() {
        return mRunStep;
    }

    public void setRunStep(int runStep) {
        mRunStep = runStep;
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public LDStepSize createFromParcel(Parcel source) {
            return new LDStepSize(source);
        }

        @Override
        public LDStepSize[] newArray(int size) {
            return new LDStepSize[size];
        }
    };

    /**
     * The read order must match writeToParcel; swapping the two reads would silently exchange the
     * walk and run values, since both are plain ints.
     */
    protected LDStepSize(Parcel source) {
        mWalkStep = source.readInt();
        mRunStep = source.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only two int fields are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWalkStep);
        dest.writeInt(mRunStep);
    }

}
