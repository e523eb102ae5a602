/*
 * Holds one AID block from LDCardScriptFile: the GBK bytes of its AID_START argument and of the
 * script text after it, both carried through a Parcel as byte arrays.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDCardScriptFileEntry implements Parcelable
{

    private byte[] mAidStartContent;
    private byte[] mAidScriptContent;
    private final String TAG = getClass().getSimpleName();

    public LDCardScriptFileEntry(){

    }

    /**
     * Reads the two arrays in the order writeToParcel writes them: start content first, then
     * script.
     */
    protected LDCardScriptFileEntry(Parcel in) {
        mAidStartContent = in.createByteArray();
        mAidScriptContent = in.createByteArray();
    }

    public static final Creator CREATOR = new Creator<LDCardScriptFileEntry>() {
        @Override
        public LDCardScriptFileEntry createFromParcel(Parcel in) {
            return new LDCardScriptFileEntry(in);
        }

        @Override
        public LDCardScriptFileEntry[] newArray(int size) {
            return new LDCardScriptFileEntry[size];
        }
    };

    public byte[] getAidStartContent() {
        return mAidStartContent;
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show up here.
     */
    public void setAidStartContent(byte[] aidStartContent) {
        mAidStartContent = aidStartContent;
    }

    public byte[] getAidScriptContent() {
        return mAidScriptContent;
    }

    public void setAidScriptContent(byte[] aidScriptContent) {
        mAidScriptContent = aidScriptContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mAidStartContent);
        dest.writeByteArray(mAidScriptContent);
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
