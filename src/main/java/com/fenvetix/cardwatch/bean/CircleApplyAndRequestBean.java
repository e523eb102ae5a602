package com.fenvetix.cardwatch.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 入圈申请 (ApprovalList) 和入圈邀请 (InviteList) 消息对象.
 */
public class CircleApplyAndRequestBean implements Serializable {

    private String approvalId;  //申请ID
    private String messageId;   //邀请消息ID
    private String circleId;    //圈子ID
    private String userId;      //申请人/邀请人ID
    private String name;        //昵称
    private String avatarUrl;   //头像路径
    private String content;     //消息内容
    private String time;        //消息时间
    private String status;      //处理状态

    public static ArrayList parseList(JSONArray jsonArray) {
        ArrayList list = new ArrayList<CircleApplyAndRequestBean>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            CircleApplyAndRequestBean bean = new CircleApplyAndRequestBean();
            bean.approvalId = jsonObject.optString("ApprovalId");
            bean.messageId = jsonObject.optString("MsgId");
            bean.circleId = jsonObject.optString("CircleId");
            bean.userId = jsonObject.optString("UserId");
            bean.name = jsonObject.optString("UserAlisName");
            bean.avatarUrl = jsonObject.optString("Avatar");
            bean.content = jsonObject.optString("Content");
            bean.time = jsonObject.optString("CreateTime");
            bean.status = jsonObject.optString("State");
            list.add(bean);
        }
        return list;
    }

    public final String getApprovalId() {
        return approvalId;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final String getCircleId() {
        return circleId;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getName() {
        return name;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final String getContent() {
        return content;
    }

    public final String getTime() {
        return time;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
