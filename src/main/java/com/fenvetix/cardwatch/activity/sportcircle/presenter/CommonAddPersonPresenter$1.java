package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.common.ICallBack;

import org.json.JSONObject;

class CommonAddPersonPresenter$1 extends IHttpRequestEvents {
    final CommonAddPersonPresenter presenter;
    final ICallBack callBack;

    CommonAddPersonPresenter$1(
            CommonAddPersonPresenter commonaddpersonpresenter, final ICallBack callconfirm) {
        super();
        presenter = commonaddpersonpresenter;
        callBack = callconfirm;
    }

    @Override
    public final void onSuccess(HttpRequest httprequest) {
        super.onSuccess(httprequest);
        JSONObject jsonobject = (JSONObject) httprequest.getResponse().getData();
        if ("1".equals(jsonobject.optString("State"))) {
            callBack.onComplete();
        } else {
            callBack.onError("");
        }
    }

    @Override
    public final void onFailure(HttpRequest httprequest, BaseException baseexception) {
        super.onFailure(httprequest, baseexception);
        callBack.onError(baseexception.getMessage());
    }
}
