package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.cardwatch.activity.sportcircle.utils.ContactsUtils;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CircleAddContactsPresenter$1 extends IHttpRequestEvents {
    final CircleAddContactsPresenter presenter;

    CircleAddContactsPresenter$1(CircleAddContactsPresenter circleaddcontactspresenter) {
        super();
        presenter = circleaddcontactspresenter;
    }

    @Override
    public final void onSuccess(HttpRequest httprequest) {
        super.onSuccess(httprequest);
        if (presenter.isViewAttached()) {
            ((AddContactsContract.IAddContactsView) presenter.getView()).hideLoading();
            JSONObject jsonobject = (JSONObject) httprequest.getResponse().getData();
            JSONArray jsonarray = jsonobject.optJSONArray("SportUserInfoList");
            List list = CirclePersonInfo.parseList(jsonarray);
            ((AddContactsContract.IAddContactsView) presenter.getView()).getContext();
            ContactsUtils.fillContactNames(list, presenter.contactsMap);
            ((AddContactsContract.IAddContactsView) presenter.getView()).showContacts(list);
            presenter.contacts = list;
        }
    }

    @Override
    public final void onFailure(HttpRequest httprequest, BaseException baseexception) {
        if (presenter.isViewAttached()) {
            ((AddContactsContract.IAddContactsView) presenter.getView()).hideLoading();
            ((AddContactsContract.IAddContactsView) presenter.getView()).showError(baseexception.getMessage());
        }
    }
}
