/*
 * Represents one message, with public fields that can be set directly or through setters.
 * fromJsonArray turns a JSON array into a list of messages in array order. It fills fields from
 * capitalized keys and stamps each message with the logged-in user's mobile number as its userId.
 */
package com.fenvetix.platform.bean;

import com.fenvetix.platform.R;
import com.fenvetix.platform.common.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息实体
 */
public class MenuMessage {
    public String msgId;
    public String userId;
    public String tag;
    public String msgType;
    public String title;
    public String content;
    public String createTime;
    public int sequence;
    /**
     * Holds a drawable resource id, taken either from JSON or from the default set in
     * fromJsonArray.
     */
    public int icon;
    public int readFlag;

    /**
     * Produces one message per array element; any key that is absent leaves its field null.
     * sequence is never read from JSON, so it stays 0 until setSequence is called.
     */
    public static List fromJsonArray(JSONArray msgArray) {
        List messages = new ArrayList();
        for (int i = 0; i < msgArray.length(); ++i) {
            JSONObject json = null;
            MenuMessage msg = new MenuMessage();
            try {
                json = msgArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json.has("MsgId"))
                msg.msgId = json.optString("MsgId");
            if (json.has("Tag"))
                msg.tag = json.optString("Tag");
            if (json.has("MsgType"))
                msg.msgType = json.optString("MsgType");
            if (json.has("Title"))
                msg.title = json.optString("Title");
            if (json.has("CreateTime"))
                msg.createTime = json.optString("CreateTime");
            if (json.has("Content"))
                msg.content = json.optString("Content");
            // A "drawableId" entry supplies the icon resource. Without it, the message gets the
            // message_checkbox drawable.
            if (json.has("drawableId")) {
                msg.icon = json.optInt("drawableId");
            } else {
                msg.icon = R.drawable.message_checkbox;
            }
            // Every message built here starts with a read flag of 0.
            msg.readFlag = 0;
            // Reads the user from the application session, so the session must hold a user when
            // this runs. Every message in the batch gets the same mobile number.
            msg.userId = ApplicationEx.getInstance().getSession().getUser().getMobile();
            messages.add(msg);
        }
        return messages;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getTag() {
        return this.tag;
    }

    public final int getReadFlag() {
        return this.readFlag;
    }

    public final void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getMsgType() {
        return this.msgType;
    }

    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }
}
