/*
 * Completes the upload started by refreshCardInfo: success and failure both call
 * requestCardList(2), so the profile query runs whatever the upload's outcome.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;

class CardDetailUploadEvents extends IHttpRequestEvents {
    final NewCardViewController controller;

    CardDetailUploadEvents(NewCardViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);
        controller.requestCardList(2);
    }

    @Override
    public void onFailure(HttpRequest httpRequest, BaseException e) {
        super.onFailure(httpRequest, e);
        controller.requestCardList(2);
    }
}
