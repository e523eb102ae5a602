/*
 * PushMsgInfo holds a push message's title, content, time, type and extra data, and can be passed
 * between Android components as a Parcelable. writeToParcel writes the five fields in a fixed
 * order, and CREATOR reads them back in that same order to rebuild a new object.
 */
package com.fenvetix.cardwatch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  推送信息
 */
public class PushMsgInfo implements Parcelable {
    String msgTitle;        //推送信息标题
    String msgContent;      //推送信息的内容
    String msgTime;         //推送信息的时间
    /**
     * Plain int, 0 on a new object; the setter does not check its value.
     */
    int msgType;            //推送信息的类型
    String msgExtra;        //推送信息的附加参数

    public PushMsgInfo() {
    }

    /**
     * @return 推送信息的标题
     */
    public final String getMsgTitle() {
        return msgTitle;
    }

    public final void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public final String getMsgContent() {
        return msgContent;
    }

    public final void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * @return 获取推送信息的时间
     */
    public final String getMsgTime() {
        return msgTime;
    }

    public final void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * @return 推送信息的类型
     */
    public final int getMsgType() {
        return msgType;
    }

    public final void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * @return 推送信息的附加信息
     */
    public final String getMsgExtra() {
        return msgExtra;
    }

    public final void setMsgExtra(String msgExtra) {
        this.msgExtra = msgExtra;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is title, content, time, type, extra; readFromParcel must read in exactly
        // this order or fields land in the wrong slots.
        dest.writeString(msgTitle);
        dest.writeString(msgContent);
        dest.writeString(msgTime);
        dest.writeInt(msgType);
        dest.writeString(msgExtra);
    }

    /**
     * The Parcelable contract requires a public static CREATOR field for the platform to rebuild
     * objects from a parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public PushMsgInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public PushMsgInfo[] newArray(int size) {
            // Used by the platform when it unpacks a typed array; the slots start as null.
            return createArray(size);
        }

        private PushMsgInfo readFromParcel(Parcel in) {
            PushMsgInfo info = new PushMsgInfo();

            info.msgTitle = in.readString();
            info.msgContent = in.readString();
            info.msgTime = in.readString();
            // The int is read fourth, between the time and extra strings, matching writeInt in
            // writeToParcel.
            info.msgType = in.readInt();
            info.msgExtra = in.readString();

            return info;
        }

        private PushMsgInfo[] createArray(int size) {
            return new PushMsgInfo[size];
        }

    };
}
