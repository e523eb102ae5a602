/*
 * Handles the TSM request sent by SetAsDefaultCancelCurrentHandler. Success continues on the
 * device with queueOpHH and SetAsDefaultTsmFetchApduHandler; failure ends the flow with status 1.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.device.DeviceManger;

class SetAsDefaultTsmEvents extends IHttpRequestEvents {
    final SetAsDefaultCancelCurrentHandler parent;

    SetAsDefaultTsmEvents(SetAsDefaultCancelCurrentHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);
        // The response body is not read; only success or failure matters.
        DeviceManger.getInstance().queueOpHH(new SetAsDefaultTsmFetchApduHandler(this));
    }

    @Override
    public void onFailure(HttpRequest httpRequest, BaseException e) {
        super.onFailure(httpRequest, e);

        parent.parent.controller.getCardListCallBack().showStatus(1);
    }
}
