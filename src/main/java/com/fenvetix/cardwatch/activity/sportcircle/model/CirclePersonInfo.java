/*
 * Holds one circle member's profile fields read from a server JSON array, plus a local isAdded
 * mark. parseList walks the array and calls parseFromJson for each element, which copies each
 * known key into a new instance through the setters. Most setters are private, so outside code can
 * change only the nickname, the mobile number and the isAdded mark.
 */
package com.fenvetix.cardwatch.activity.sportcircle.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子成员信息
 */
public class CirclePersonInfo {
    private String nickName;
    private String signature;
    private String circleFlag;
    private String watchFlag;
    private String mobile;
    private String userId;
    private String district;
    private String avatar;
    /**
     * No JSON key sets this field. It starts false, and setAdded can only turn it on, never back
     * off.
     */
    private boolean isAdded;

    public final String getNickName() {
        return nickName;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final String getSignature() {
        return signature;
    }

    private void setSignature(String signature) {
        this.signature = signature;
    }

    private void setCircleFlag(String circleFlag) {
        this.circleFlag = circleFlag;
    }

    public final String getCircleFlag() {
        return circleFlag;
    }

    private void setWatchFlag(String watchFlag) {
        this.watchFlag = watchFlag;
    }

    public final String getWatchFlag() {
        return watchFlag;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getMobile() {
        return mobile;
    }

    public final String getUserId() {
        return userId;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private void setDistrict(String district) {
        this.district = district;
    }

    public final String getAvatar() {
        return avatar;
    }

    private void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final boolean isAdded() {
        return isAdded;
    }

    public final void setAdded() {
        isAdded = true;
    }


    /**
     * Returns a raw List of CirclePersonInfo; a null or empty array gives an empty list, never
     * null. An element that is not a JSON object is skipped with a printed stack trace. An object
     * that fails inside parseFromJson is still added, as null, so callers must expect null
     * entries.
     */
    public static List parseList(JSONArray arrays) {
        List  list = new ArrayList();
        if (arrays != null) {
            for (int i = 0; i < arrays.length(); i++) {
                try {
                    list.add(parseFromJson(arrays.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Reads only the keys that are present, so a missing key leaves its field null. The nickname
     * is read from the key NikeName as spelled. If any getString throws, the whole result becomes
     * null rather than a partly filled object.
     */
    private static CirclePersonInfo parseFromJson(JSONObject object) {
        CirclePersonInfo circlePersonInfo = new CirclePersonInfo();

        try {
            if (object.has("NikeName")) {
                circlePersonInfo.setNickName( object.getString("NikeName"));
            }
            if (object.has("Signature")) {
                circlePersonInfo.setSignature( object.getString("Signature"));
            }
            if (object.has("CircleFlag")) {
                circlePersonInfo.setCircleFlag(object.getString("CircleFlag"));
            }
            if (object.has("WatchFlag")) {
                circlePersonInfo.setWatchFlag( object.getString("WatchFlag"));
            }
            if (object.has("Mobile")) {
                circlePersonInfo.setMobile( object.getString("Mobile"));
            }
            if (object.has("UserId")) {
                circlePersonInfo.setUserId( object.getString("UserId"));
            }
            if (object.has("District")) {
                circlePersonInfo.setDistrict( object.getString("District"));
            }
            if (object.has("Avatar")) {
                circlePersonInfo.setAvatar( object.getString("Avatar"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            circlePersonInfo = null;
        }
        return circlePersonInfo;
    }

    /**
     * Labels the nickname NikeName, matching the JSON key, and also prints isAdded, which comes
     * from setAdded and not from the JSON.
     */
    @Override
    public String toString() {
        return "CirclePersonInfo{" +
                "NikeName='" + nickName + '\'' +
                ", Signature='" + signature + '\'' +
                ", CircleFlag='" + circleFlag + '\'' +
                ", WatchFlag='" + watchFlag + '\'' +
                ", Mobile='" + mobile + '\'' +
                ", UserId='" + userId + '\'' +
                ", District='" + district + '\'' +
                ", Avatar='" + avatar + '\'' +
                ", isAdded=" + isAdded +
                '}';
    }
}
