/*
 * Holds one home-screen message and builds lists of them from a JSON array. fromJsonArray copies
 * each recognised key into a new object and records the creation time twice, as date and as
 * originalDate. It also stamps every entry with the user name of the current session, so a parsed
 * list belongs to whoever is logged in when parsing runs. Equality uses only msgId and userName,
 * the same pair HomeMessageDao uses to choose between updating and inserting a row.
 */
package com.fenvetix.platform.bean;

import android.text.TextUtils;

import com.fenvetix.platform.common.ApplicationEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面消息实体类
 */
public class HomeMessage {
    /**
     * 表的主键ID
     */
    private int rowId;
    /**
     * 消息ID
     */
    private String msgId;
    /**
     * 用户名
     */
    private String userName;
    /**
     * Tag标签
     */
    private String tag;
    /**
     * 标题
     */
    private String title;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息日期
     */
    private String date;
    /**
     * 原始消息时间
     */
    private String originalDate = "";
    /**
     * 有效期时间
     */
    private String invalidDate = "";
    /**
     * 置顶
     */
    private int topFlag = 0;
    /**
     * 优先级
     */
    private int level = 0;
    /**
     * 是否已读
     */
    private int isRead = 0;
    /**
     * 金额
     */
    private String amount;
    /**
     * Message type code kept as text; HomeMessageDao looks up type '3' as a string, so the stored
     * value must match that form.
     */
    private String type;
    /**
     * Filled only from the optional JSON key drawableId, and otherwise stays 0.
     */
    private int drawableId;

    /**
     * 由JSONArray解析数据。
     */
    public static ArrayList<HomeMessage> fromJsonArray(JSONArray jsonArray) {
        ArrayList<HomeMessage> homeMessageArrayList = new ArrayList<HomeMessage>();

        // An empty array gives an empty list; each element yields exactly one message.
        for (int i = 0; i < jsonArray.length(); i++) {
            HomeMessage homeMessage = new HomeMessage();
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each field is set only when its key is present, so absent keys leave the defaults:
            // null strings, 0 ints, and "" for originalDate and invalidDate.
            if (jsonObject.has("MsgId")) {
                homeMessage.setMsgId(jsonObject.optString("MsgId"));
            }
            if (jsonObject.has("Tag")) {
                homeMessage.setTag(jsonObject.optString("Tag"));
            }
            if (jsonObject.has("Title")) {
                homeMessage.setTitle(jsonObject.optString("Title"));
            }
            if (jsonObject.has("Content")) {
                homeMessage.setContent(jsonObject.optString("Content"));
            }
            if (jsonObject.has("CreateTime")) {
                // date and originalDate start out equal; the DAO sorts by date first and by
                // originalDate as the tie-breaker.
                homeMessage.setDate(jsonObject.optString("CreateTime"));
                homeMessage.setOriginalDate(homeMessage.getDate());
            }
            if (jsonObject.has("Amount")) {
                homeMessage.setAmount(jsonObject.optString("Amount"));
            }
            if (jsonObject.has("MsgType")) {
                homeMessage.setType(jsonObject.optString("MsgType"));
            }
            if (jsonObject.has("drawableId")) {
                homeMessage.setDrawableId(jsonObject.optInt("drawableId"));
            }
            // A TopFlag of 1 marks the message as pinned; on save the DAO clears the flag on all
            // other rows first.
            if (jsonObject.has("TopFlag")) {
                homeMessage.setTopFlag(jsonObject.optInt("TopFlag"));
            }

            // Needs a session with a logged-in user; the name set here is half of the identity
            // that equals and the DAO rely on.
            homeMessage.setUserName(ApplicationEx.getInstance().getSession().getUser().getUserName());
            homeMessageArrayList.add(homeMessage);
        }

        return homeMessageArrayList;
    }

    /**
     * Only the DAO sets this, from the table's autoincrement id; the class offers no getter for
     * it.
     */
    public final void setRowId(int rowId) {
        this.rowId = rowId;
    }

    /**
     * getter方法
     */
    public final String getMsgId() {
        return msgId;
    }

    /**
     * setter方法
     */
    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getDate() {
        return date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final int getDrawableId() {
        return drawableId;
    }

    public final void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getOriginalDate() {
        return originalDate;
    }

    public final void setOriginalDate(String originalDate) {
        this.originalDate = originalDate;
    }

    public final String getInvalidDate() {
        return invalidDate;
    }

    public final void setInvalidDate(String invalidDate) {
        this.invalidDate = invalidDate;
    }

    public final int getTopFlag() {
        return topFlag;
    }

    public final void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getIsRead() {
        return isRead;
    }

    public final void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * 判断是否为同一消息
     */
    @Override
    public boolean equals(Object o) {
        // Two messages are equal only when both msgId and userName match; TextUtils.equals treats
        // two nulls as equal, so two messages with null ids and the same user compare equal.
        return o instanceof HomeMessage
                && TextUtils.equals(((HomeMessage) o).getMsgId(), msgId)
                && TextUtils
                        .equals(((HomeMessage) o).getUserName(), userName);
    }

}
