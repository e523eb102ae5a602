package com.fenvetix.cardwatch.activity.home.main.bean;

import org.json.JSONObject;

/**
 * One sport circle of the home page's circle row, read from an entry of SportCircleInfoList (the
 * same keys as CircleListBean). isInCircle is the ApplyState that the circle page takes as
 * "isIncircle".
 */
public class CircleInfo {
    private final String circleId;
    private final String name;
    private final String imageUrl;
    private final String memberCount;
    private final String applyState;

    public CircleInfo(JSONObject item) {
        circleId = item.optString("CircleId");
        name = item.optString("CircleName");
        imageUrl = item.optString("CoverimgPath");
        memberCount = item.optString("CircleMemberCount");
        applyState = item.optString("ApplyState");
    }

    public final String getCircleId() {
        return circleId;
    }

    public final String getName() {
        return name;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getMemberCount() {
        return memberCount;
    }

    public final String isInCircle() {
        return applyState;
    }
}
