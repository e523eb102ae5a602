/*
 * Provides the member actions shared by both add-person presenters: removing a circle member by
 * user id and inviting one by SMS to their mobile number. Each method builds its request through
 * CircleRequestFactory, attaches a handler that carries the caller's ICallBack, and executes it.
 * The outcome reaches the caller only through that callback, never through the view. The class and
 * its constructor are package-private, so only presenters in this package extend it.
 */
package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.platform.common.BasePresenter;
import com.fenvetix.platform.common.IBaseView;
import com.fenvetix.platform.common.ICallBack;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import org.json.JSONObject;

class CommonAddPersonPresenter extends BasePresenter implements IAddPersonPresenter {

    CommonAddPersonPresenter(IBaseView view) {
        super(view);
    }

    @Override
    public void removePerson(String group, CirclePersonInfo person, ICallBack callconfirm) {
        // Removal keys on getUserId, whereas addPerson uses getMobile.
        BusinessRequest request = CircleRequestFactory.deleteCircleMember(getView().getContext(), group, person.getUserId());
        request.setRequestEvents(new RemovePersonEvents(this, callconfirm));
        request.execute();
    }

    @Override
    public void addPerson(String group, CirclePersonInfo person, ICallBack callconfirm) {
        BusinessRequest request = CircleRequestFactory.inviteCircleMemberBySms(getView().getContext(), group, person.getMobile());
        request.setRequestMethod(RequestMethod.POST);
        request.setRequestEvents(new AddPersonEvents(this, callconfirm));
        request.execute();
    }

    /**
     * Its callbacks fire whether or not the view is attached; the caller's ICallBack decides what
     * to do.
     */
    private static final class RemovePersonEvents extends IHttpRequestEvents {
        final CommonAddPersonPresenter presenter;
        final ICallBack callBack;

        RemovePersonEvents(
                CommonAddPersonPresenter presenter, final ICallBack callconfirm) {
            super();
            this.presenter = presenter;
            callBack = callconfirm;
        }

        @Override
        public final void onSuccess(HttpRequest httprequest) {
            super.onSuccess(httprequest);
            JSONObject jsonobject = (JSONObject) httprequest.getResponse().getData();
            // A successful transport is not enough: only a State of "1" in the reply counts as
            // removed, and any other or missing State calls onError with an empty message.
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

    private static final class AddPersonEvents extends IHttpRequestEvents {
        final CommonAddPersonPresenter presenter;
        final ICallBack callBack;

        AddPersonEvents(
                CommonAddPersonPresenter presenter, final ICallBack callconfirm) {
            super();
            this.presenter = presenter;
            callBack = callconfirm;
        }

        @Override
        public final void onSuccess(HttpRequest httprequest) {
            super.onSuccess(httprequest);
            // Unlike removal, any successful reply completes the invite without inspecting the
            // response body.
            callBack.onComplete();
        }

        @Override
        public final void onFailure(HttpRequest httprequest, BaseException baseexception) {
            super.onFailure(httprequest, baseexception);
            callBack.onError(baseexception.getMessage());
        }
    }
}
