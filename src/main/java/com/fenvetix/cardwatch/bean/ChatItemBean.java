/*
 * ChatItemBean holds one reply or comment from a friends-circle feed. parse copies PascalCase JSON
 * keys into private fields, and parseList runs parse over each element of an array to build a raw
 * ArrayList. Any key that is absent leaves its field null. Besides the setters, the object is only
 * filled through parse.
 */
package com.fenvetix.cardwatch.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  朋友圈信息对象
 */
public class ChatItemBean implements Serializable {


    /**
     * Values are strings exactly as the server sent them; none are converted to numbers or dates.
     */
    private String commentUserId;
    private String commentUserAlisName;
    private String replyTime;
    private String replyType;
    private String replyState;
    private String replyContent;
    private String replyId;
    private String replyUserAlisName;
    private String replyAvatar;
    private String replyUserId;
    private String replyIdUp;

    /**
     * @return 单个朋友圈信息对象
     */
    public static ChatItemBean parse(JSONObject jsonObject) {
        // Each field is set only when its key exists, so an absent key leaves null rather than "".
        ChatItemBean chatItemBean = new ChatItemBean();
        if (jsonObject.has("ReplyId")) chatItemBean.replyId = jsonObject.optString("ReplyId");
        if (jsonObject.has("ReplyType")) chatItemBean.replyType = jsonObject.optString("ReplyType");
        if (jsonObject.has("ReplyIdUp")) chatItemBean.replyIdUp = jsonObject.optString("ReplyIdUp");
        if (jsonObject.has("ReplyAvatar")) chatItemBean.replyAvatar = jsonObject.optString("ReplyAvatar");
        if (jsonObject.has("ReplyUserAlisName")) chatItemBean.replyUserAlisName = jsonObject.optString("ReplyUserAlisName");
        if (jsonObject.has("CommentUserAlisName")) chatItemBean.commentUserAlisName = jsonObject.optString("CommentUserAlisName");
        if (jsonObject.has("CommentUserId")) chatItemBean.commentUserId = jsonObject.optString("CommentUserId");
        if (jsonObject.has("ReplyState")) chatItemBean.replyState = jsonObject.optString("ReplyState");
        if (jsonObject.has("ReplyUserId")) chatItemBean.replyUserId = jsonObject.optString("ReplyUserId");
        // The JSON key is spelled "ReplyCotent" and must match the server's spelling for the
        // content to be read.
        if (jsonObject.has("ReplyCotent")) chatItemBean.replyContent = jsonObject.optString("ReplyCotent");
        if (jsonObject.has("ReplyTime")) chatItemBean.replyTime = jsonObject.optString("ReplyTime");

        return chatItemBean;
    }

    /**
     * @return 回复ID
     */
    public final String getReplyId() {
        return replyId;
    }

    public final String getReplyAvatar() {
        return replyAvatar;
    }

    public final String getReplyUserAlisName() {
        return replyUserAlisName;
    }

    public final void setReplyUserAlisName(String replyUserAlisName) {
        this.replyUserAlisName = replyUserAlisName;
    }

    public final String getCommentUserAlisName() {
        return commentUserAlisName;
    }

    public final void setCommentUserAlisName(String commentUserAlisName) {
        this.commentUserAlisName = commentUserAlisName;
    }

    public final String getCommentUserId() {
        return commentUserId;
    }

    public final void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public final String getReplyState() {
        return replyState;
    }

    public final void setReplyState(String replyState) {
        this.replyState = replyState;
    }

    public final String getReplyUserId() {
        return replyUserId;
    }

    public final void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public final String getReplyContent() {
        return replyContent;
    }

    public final void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public final void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    /**
     * @return 朋友圈信息对象列表
     */
    public static ArrayList parseList(JSONArray jsonArray) {
        // Holds ChatItemBean objects in array order.
        ArrayList array = new ArrayList<ChatItemBean>();
        // A null or empty array gives an empty list, never null.
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.add(parse(jsonObject));
            }
        }
        return array;
    }
}
