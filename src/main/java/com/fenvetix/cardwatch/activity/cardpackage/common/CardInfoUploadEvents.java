/*
 * Completes the upload that requestCardInfo sends with empty card details. Only a successful
 * upload goes on to requestProfile, which fetches the profile and writes it to the device; a
 * failed upload stops here.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;

class CardInfoUploadEvents extends IHttpRequestEvents {
    final NewCardViewController controller;

    CardInfoUploadEvents(NewCardViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);

        controller.requestProfile();
    }

    @Override
    public void onFailure(HttpRequest httpRequest, BaseException e) {
        super.onFailure(httpRequest, e);
    }
}
