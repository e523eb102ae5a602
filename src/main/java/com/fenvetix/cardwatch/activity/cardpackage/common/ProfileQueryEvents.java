/*
 * Handles the profile query sent by requestProfile. Only a response with non-empty ProfileVer and
 * FileContent leads to sendProfile, which queues the device write; any other response, and any
 * failure, ends the flow without a callback.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;

import org.json.JSONObject;

class ProfileQueryEvents extends IHttpRequestEvents {
    final NewCardViewController controller;

    ProfileQueryEvents(NewCardViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);

        // Check data and save
        JSONObject jsonObject = (JSONObject) httpRequest.getResponse().getData();

        // Both checks are negated, so the early return fires when either field is missing or
        // empty, for example a ProfileVer with an empty FileContent.
        if (!StringUtil.isNotEmpty(jsonObject.optString("ProfileVer"))
                || !StringUtil.isNotEmpty(jsonObject.optString("FileContent"))) {
            return;
        }

        controller.sendProfile(jsonObject.optString("ProfileVer"), jsonObject.optString("FileContent"));
    }

    @Override
    public void onFailure(HttpRequest httpRequest, BaseException e) {
        super.onFailure(httpRequest, e);
    }
}
