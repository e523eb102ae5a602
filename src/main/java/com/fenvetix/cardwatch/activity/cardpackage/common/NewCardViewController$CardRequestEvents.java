/*
 * Receives each card-list page response requested by requestCardPage. A successful response goes
 * to handleCardPage, which either requests the next page with a new instance of this class or
 * hands both lists to the callback. A failed response ends paging and shows a load-failure
 * message.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.statistic.StatisticManager;

import org.json.JSONObject;

/**
 * Request event callback for card list page requests.
 */
class NewCardViewController$CardRequestEvents extends IHttpRequestEvents {
    final NewCardViewController controller;

    NewCardViewController$CardRequestEvents(NewCardViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);

        // The response data must be a JSONObject, because handleCardPage reads appInfoList and
        // totalPage from it.
        JSONObject rootJson = (JSONObject) httpRequest.getResponse().getData();
        // Process the returned card page
        controller.handleCardPage(rootJson);
    }

    @Override
    public void onFailure(HttpRequest httpRequest, BaseException e) {
        super.onFailure(httpRequest, e);
        // Example: a failure on page 3 sets currentPage to 1, so the next requestCardPage starts
        // new lists instead of appending to the partial ones.
        if (controller.currentPage > 1) {
            // Reset failed pagination and return to first page
            controller. currentPage = 1;
        }

        // The final true is the showCancel argument of CardListCallBack.showMessage.
        controller.getCardListCallBack().showMessage(R.string.load_fail,R.string.btn_load_rush,true);

        // Statistics event
        StatisticManager.getInstance();
        StatisticManager.onEvent("CardLife_CardList_Failed");
    }
}
