package com.fenvetix.cardwatch.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子消息对象 (SportCircleMessageList entries).
 */
public class CircleMessageBean implements Serializable {

    public String avatarUrl;    //头像路径
    private String title;       //消息标题
    private String time;        //消息时间
    private String status;      //消息状态

    public static ArrayList parseList(JSONArray jsonArray) {
        ArrayList list = new ArrayList<CircleMessageBean>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            CircleMessageBean bean = new CircleMessageBean();
            bean.avatarUrl = jsonObject.optString("Avatar");
            bean.title = jsonObject.optString("Title");
            bean.time = jsonObject.optString("CreateTime");
            bean.status = jsonObject.optString("State");
            list.add(bean);
        }
        return list;
    }

    public final String getTitle() {
        return title;
    }

    public final String getTime() {
        return time;
    }

    public final String getStatus() {
        return status;
    }
}
