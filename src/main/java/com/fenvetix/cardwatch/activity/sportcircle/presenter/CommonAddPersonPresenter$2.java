package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.common.ICallBack;

class CommonAddPersonPresenter$2 extends IHttpRequestEvents {
    final CommonAddPersonPresenter presenter;
    final ICallBack callBack;

    CommonAddPersonPresenter$2(
            CommonAddPersonPresenter commonaddpersonpresenter, final ICallBack callconfirm) {
        super();
        presenter = commonaddpersonpresenter;
        callBack = callconfirm;
    }

    @Override
    public final void onSuccess(HttpRequest httprequest) {
        super.onSuccess(httprequest);
        callBack.onComplete();
    }

    @Override
    public final void onFailure(HttpRequest httprequest, BaseException baseexception) {
        super.onFailure(httprequest, baseexception);
        callBack.onError(baseexception.getMessage());
    }
}
