package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CircleAddPersonPresenter$1 extends IHttpRequestEvents {
    final CircleAddPersonPresenter presenter;

    CircleAddPersonPresenter$1(CircleAddPersonPresenter circleaddpersonpresenter) {
        super();
        presenter = circleaddpersonpresenter;
    }

    @Override
    public final void onSuccess(HttpRequest httprequest) {
        super.onSuccess(httprequest);
        if (presenter.isViewAttached()) {
            ((AddPersonsContract.IAddPersonsContractView) presenter.getView()).hideLoading();
            JSONObject jsonobject = (JSONObject) httprequest.getResponse().getData();
            JSONArray jsonarray = jsonobject.optJSONArray("SportUserInfoList");
            int totalCount = jsonobject.optInt("TotalCount");
            ((AddPersonsContract.IAddPersonsContractView) presenter.getView()).showTotalCount(totalCount);
            List list = CirclePersonInfo.parseList(jsonarray);
            ((AddPersonsContract.IAddPersonsContractView) presenter.getView()).showPersons(list);
        }
    }

    @Override
    public final void onFailure(HttpRequest httprequest, BaseException baseexception) {
        super.onFailure(httprequest, baseexception);
        if (presenter.isViewAttached()) {
            ((AddPersonsContract.IAddPersonsContractView) presenter.getView()).hideLoading();
            ((AddPersonsContract.IAddPersonsContractView) presenter.getView()).showError(baseexception.getMessage());
        }
    }
}
