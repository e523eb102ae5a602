package com.fenvetix.cardwatch.activity.sportcircle;

import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies the profile fields into the activity, then signals the handler to draw them.
 */
class CirclePersonalMainActivity$5 extends IHttpRequestEvents {
    final CirclePersonalMainActivity outer;

    CirclePersonalMainActivity$5(final CirclePersonalMainActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);
        try {
            JSONObject obj = (JSONObject) httpRequest.getResponse().getData();
            outer.coverUrl = obj.optString("CoverImgUrl");
            outer.avatar = obj.optString("Avatar");
            outer.nickname = obj.optString("UserAlisName");
            // A missing sex defaults to 0, which the handler shows as female.
            outer.sex = obj.optInt("Sex", 0);
            outer.age = obj.optInt("Age");
            outer.district = obj.optString("DistrictName");
            outer.signature = obj.optString("Signature");
            outer.yesterdayRank = obj.optString("YesterdayRank");
            // A missing state defaults to 0, which allows praise.
            outer.praiseState = obj.optInt("PraiseState", 0);
            JSONArray array = obj.optJSONArray("SportCircleInfoList");
            outer.circleList = CircleListBean.parseList(array);
            // Sent last so the handler sees every field already set.
            outer.handler.sendEmptyMessage(18);
        } catch (Exception e) {
            new StringBuilder("信息解析异常：").append(e.getMessage());
            LogUtil.log();
        }
    }

    @Override
    public final void onFailure(HttpRequest httpRequest, BaseException error) {
        super.onFailure(httpRequest, error);
    }
}
