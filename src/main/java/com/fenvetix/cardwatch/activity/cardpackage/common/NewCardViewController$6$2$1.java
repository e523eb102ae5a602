package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.device.DeviceManger;

/**
 * Result of the buildTsm00012Request call. The APDU data is fetched only after success; an error
 * reports showStatus(1).
 */
class NewCardViewController$6$2$1 extends IHttpRequestEvents {
    final NewCardViewController$6$2 parent;

    NewCardViewController$6$2$1(NewCardViewController$6$2 parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);
        DeviceManger.getInstance().queueOpHH(new NewCardViewController$6$2$1$1(this));
    }

    @Override
    public void onFailure(HttpRequest httpRequest, BaseException e) {
        super.onFailure(httpRequest, e);

        parent.parent.controller.getCardListCallBack().showStatus(1);
    }
}
