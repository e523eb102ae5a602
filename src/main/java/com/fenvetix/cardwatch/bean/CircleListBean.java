/*
 * CircleListBean describes one circle: name, cover, members, admin and step-goal settings. parse
 * fills a new object from PascalCase JSON keys, and parseList runs it over each element of an
 * array. Fields have defaults ("" for most strings, 0 for top and goal state, 5000 for the step
 * target), so an absent key keeps the default. Nested member, admin and rank arrays are handed to
 * CircleMemberBean.parseList, and the member image list is built by parseMemberImgPaths.
 */
package com.fenvetix.cardwatch.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  圈子信息对象
 */
public class CircleListBean implements Serializable {

    /**
     * Starts at 0 and is read with a fallback of 0 when the value is not a number.
     */
    public int topState = 0;                                 //圈子置顶状态
    /**
     * Unlike most string fields this has no "" default, so it stays null when the key is missing.
     */
    public String circleId;                                  //圈子ID
    public String circleName = "";                           //圈子名称
    public String introduction = "";                         //介绍
    public String coverImgPath;                              //封面图路径
    public String memberCount = "";                          //圈子成员总数
    public String auditState = "";                           //审核状态
    public String applyState = "";                           //申请是否通过
    /**
     * Null unless "MemberImgPathList" is present; holds one string per element.
     */
    public ArrayList memberImgPaths;                          //成员头像HTTP路径List
    public String isAdmin = "";                              //是否是圈主
    public String publicState = "";                          //公开加圈设置
    public String hasApplyMsg = "";                          //是否有申请信息
    public String hasCircleMsg = "";                         //是否有圈子信息
    public String readCursor = "";                           //圈子阅读游标
    public String createTime = "";                           //圈子创建时间
    /**
     * Default 5000 holds only when the key is absent; if the key is present but not a number,
     * optInt gives 0.
     */
    public int targetStepNum = 5000;                        //目标步数
    public int targetStepState = 0;                          //目标达成状态
    /**
     * The three list fields stay null when their key is missing, so callers must allow for null.
     */
    public ArrayList memberList;                              //圈子成员
    public ArrayList circleAdminInfo;                        //圈主信息
    public ArrayList circleRankList;                         //圈员排行


    /**
     * @return 圈子信息对象列表
     */
    public static ArrayList parseList(JSONArray jsonArray) {
        ArrayList list = new ArrayList<CircleListBean>();
        // Null or empty input returns a new empty list instead of null.
        if (jsonArray == null || jsonArray.length() == 0) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(parse(jsonObject));
        }
        return list;
    }

    /**
     * @return 单个圈子信息对象
     */
    public static CircleListBean parse(JSONObject jsonObject) {
        CircleListBean circleBean = new CircleListBean();
        if (jsonObject.has("CircleId")) circleBean.circleId = jsonObject.optString("CircleId");       //圈子ID
        // TopState and TargetStepState pass an explicit fallback of 0, matching their field
        // defaults.
        if (jsonObject.has("TopState")) circleBean.topState = jsonObject.optInt("TopState", 0);
        if (jsonObject.has("CircleName")) circleBean.circleName = jsonObject.optString("CircleName");         //圈子名称
        if (jsonObject.has("Introduction")) circleBean.introduction = jsonObject.optString("Introduction");   //介绍
        if (jsonObject.has("CoverimgPath")) circleBean.coverImgPath = jsonObject.optString("CoverimgPath");   //封面图路径
        if (jsonObject.has("CircleMemberCount")) circleBean.memberCount = jsonObject.optString("CircleMemberCount");  //圈子成员总数
        if (jsonObject.has("AuditState")) circleBean.auditState = jsonObject.optString("AuditState");          //审核状态
        if (jsonObject.has("ApplyState")) circleBean.applyState = jsonObject.optString("ApplyState");        //申请是否通过
        // optJSONArray returns null for a non-array value, in which case the field is set to null.
        if (jsonObject.has("MemberImgPathList")) circleBean.memberImgPaths = parseMemberImgPaths(jsonObject.optJSONArray("MemberImgPathList"));
        if (jsonObject.has("IsAdmin")) circleBean.isAdmin = jsonObject.optString("IsAdmin");        //是否是圈主
        if (jsonObject.has("PublicState")) circleBean.publicState = jsonObject.optString("PublicState"); //公开加圈设置
        if (jsonObject.has("HasApplyMsg")) circleBean.hasApplyMsg = jsonObject.optString("HasApplyMsg"); //是否有申请信息
        if (jsonObject.has("HasCircleMsg")) circleBean.hasCircleMsg = jsonObject.optString("HasCircleMsg"); //是否有圈子信息
        if (jsonObject.has("ReadCursor")) circleBean.readCursor = jsonObject.optString("ReadCursor");        //圈子阅读游标
        if (jsonObject.has("CreateTime")) circleBean.createTime = jsonObject.optString("CreateTime");        //圈子创建时间
        // No fallback is given here, so a non-numeric value gives 0 and replaces the 5000 default.
        if(jsonObject.has("TargetStepNum"))circleBean.targetStepNum=jsonObject.optInt("TargetStepNum");
        if(jsonObject.has("TargetStepState"))circleBean.targetStepState=jsonObject.optInt("TargetStepState",0);
        if(jsonObject.has("MemberList"))circleBean.memberList=CircleMemberBean.parseList(jsonObject.optJSONArray("MemberList"));
        if(jsonObject.has("CircleAdminInfo"))circleBean.circleAdminInfo=CircleMemberBean.parseList(jsonObject.optJSONArray("CircleAdminInfo"));
        if(jsonObject.has("CircleRankList"))circleBean.circleRankList=CircleMemberBean.parseList(jsonObject.optJSONArray("CircleRankList"));
        return circleBean;
    }

    /**
     * @return 成员头像路径列表
     */
    private static ArrayList parseMemberImgPaths(JSONArray jsonArray) {
        // Returns null for null input but an empty list for an empty array, so callers see two
        // different results.
        ArrayList memberImgPaths;
        if (jsonArray == null) {
            return null;
        } else {
            memberImgPaths = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Each element is an object and only its "MemberImgPath" string is kept; a missing
                // key adds "".
                memberImgPaths.add(jsonObject.optString("MemberImgPath"));
            }
        }
        return memberImgPaths;
    }


    public final String getCircleId() {
        return circleId;
    }

    public final void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public final String getCircleName() {
        return circleName;
    }

    public final void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public final String getIntroduction() {
        return introduction;
    }

    public final String getCoverImgPath() {
        return coverImgPath;
    }

    public final String getMemberCount() {
        return memberCount;
    }

    public final String getAuditState() {
        return auditState;
    }

    public final String getApplyState() {
        return applyState;
    }

    public final void setApplyState(String applyState) {
        this.applyState = applyState;
    }

    public final String getPublicState() {
        return publicState;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final int getTargetStepNum() {
        return targetStepNum;
    }

    public final void setTargetStepNum(int targetStepNum) {
        this.targetStepNum = targetStepNum;
    }

    public final int getTargetStepState() {
        return targetStepState;
    }

    public final void setTargetStepState(int targetStepState) {
        this.targetStepState = targetStepState;
    }

    /**
     * Returns the list built from "MemberList", or null if that key was absent.
     */
    public final ArrayList getMembers() {
        return memberList;
    }

    public final ArrayList getCircleAdminInfo() {
        return circleAdminInfo;
    }
    public final ArrayList getCircleRankList(){
        return circleRankList;
    }
    public final int getTopState(){return topState;}
    @Override
    public String toString() {
        // Uses Object's class-name-and-hash form; no field values appear.
        return super.toString();
    }
}
