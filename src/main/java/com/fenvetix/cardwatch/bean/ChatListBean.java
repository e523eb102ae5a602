package com.fenvetix.cardwatch.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子评论对象 (CommentList entries) with the replies the list shows inline.
 */
public class ChatListBean implements Serializable {

    private String commentId;               //评论ID
    private String circleId;                //圈子ID
    private String userId;                  //评论人ID
    private String commentUserAlisName;     //评论人昵称
    private String avatarUrl;               //评论人头像
    private String location;                //评论人地区
    private String signature;               //评论人签名
    private String content;                 //评论内容
    private String createTime;              //评论时间, epoch milliseconds
    private String replyFlag;               //"0": 可回复
    private String replyCount;              //回复总数
    private ArrayList replyList;            //回复列表 (ChatItemBean)

    public static ArrayList parseList(JSONArray jsonArray) {
        ArrayList list = new ArrayList<ChatListBean>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                list.add(parse(jsonObject));
            }
        }
        return list;
    }

    public static ChatListBean parse(JSONObject jsonObject) {
        ChatListBean bean = new ChatListBean();
        if (jsonObject == null) {
            return bean;
        }
        bean.commentId = jsonObject.optString("CommentId");
        bean.circleId = jsonObject.optString("CircleId");
        bean.userId = jsonObject.optString("CommentUserId");
        bean.commentUserAlisName = jsonObject.optString("CommentUserAlisName");
        bean.avatarUrl = jsonObject.optString("Avatar");
        bean.location = jsonObject.optString("DistrictName");
        bean.signature = jsonObject.optString("Signature");
        // The key is spelled as the request's "CommentCotent".
        bean.content = jsonObject.optString("CommentCotent");
        bean.createTime = jsonObject.optString("CreateTime");
        bean.replyFlag = jsonObject.optString("ReplyFlag");
        bean.replyCount = jsonObject.optString("ReplyCount", "0");
        bean.replyList = ChatItemBean.parseList(jsonObject.optJSONArray("ReplyList"));
        return bean;
    }

    public final String getCommentId() {
        return commentId;
    }

    public final String getCircleId() {
        return circleId;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getCommentUserAlisName() {
        return commentUserAlisName;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final String getLocation() {
        return location;
    }

    public final String getSignature() {
        return signature;
    }

    public final String getContent() {
        return content;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getReplyFlag() {
        return replyFlag;
    }

    public final String getReplyCount() {
        return replyCount;
    }

    public final void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public final ArrayList getReplyList() {
        return replyList;
    }
}
