/*
 * Handles the profile query sent by requestCardList. It passes the step number on to
 * checkCardStatus and ProfileWriteStepHandler, so the same value chooses the callbacks at each
 * stage. A response with both ProfileVer and FileContent moves on to the device write; otherwise
 * the step decides here which callbacks report the outcome.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;

import org.json.JSONObject;

class ProfileQueryStepEvents extends IHttpRequestEvents {
    final NewCardViewController controller;
    final int step;

    ProfileQueryStepEvents(NewCardViewController controller, int step) {
        this.controller = controller;
        this.step = step;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);

        // Check data and save
        JSONObject jsonObject = (JSONObject) httpRequest.getResponse().getData();

        if (!StringUtil.isNotEmpty(jsonObject.optString("ProfileVer"))
                || !StringUtil.isNotEmpty(jsonObject.optString("FileContent"))) {
            // Step 1 reports onCardListRefresh and then onRequestStarted, step 3 stays silent, and
            // any other value, such as 2 from CardDetailUploadEvents, calls onRequestFailed.
            if (step == 1) {
                controller.getCardListCallBack().onCardListRefresh();
                controller.getCardListCallBack().onRequestStarted();
            } else if (step != 3) {
                controller.getCardListCallBack().onRequestFailed();
            }
            return;
        }

        controller.checkCardStatus(jsonObject.optString("ProfileVer"),
                jsonObject.optString("FileContent"), step);
    }

    @Override
    public void onFailure(HttpRequest httpRequest, BaseException e) {
        super.onFailure(httpRequest, e);

        // When the request fails, step 1 passes status 0 instead; steps other than 1 and 3 again
        // call onRequestFailed.
        if (step == 1) {
            controller.getCardListCallBack().showStatus(0);
        } else if (step != 3) {
            controller.getCardListCallBack().onRequestFailed();
        }
    }
}
