package com.fenvetix.cardwatch.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子成员对象 (MemberList, CircleAdminInfo and CircleRankList entries).
 */
public class CircleMemberBean implements Serializable {

    private String id;          //成员用户ID
    private String name;        //昵称
    private String avatar;      //头像路径
    private String rank;        //排名
    private String status;      //成员状态

    /**
     * @return 成员对象列表; empty for a null array
     */
    public static ArrayList parseList(JSONArray jsonArray) {
        ArrayList list = new ArrayList<CircleMemberBean>();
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

    public static CircleMemberBean parse(JSONObject jsonObject) {
        CircleMemberBean bean = new CircleMemberBean();
        bean.id = jsonObject.optString("UserId");
        bean.name = jsonObject.optString("UserAlisName");
        bean.avatar = jsonObject.optString("Avatar");
        bean.rank = jsonObject.optString("Rank");
        bean.status = jsonObject.optString("State");
        return bean;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final String getRank() {
        return rank;
    }

    public final String getStatus() {
        return status;
    }
}
