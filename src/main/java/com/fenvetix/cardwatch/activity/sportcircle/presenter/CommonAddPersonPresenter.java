package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.platform.common.BasePresenter;
import com.fenvetix.platform.common.IBaseView;
import com.fenvetix.platform.common.ICallBack;
import com.fenvetix.platform.http.BusinessRequest;

class CommonAddPersonPresenter extends BasePresenter implements IAddPersonPresenter {

    CommonAddPersonPresenter(IBaseView view) {
        super(view);
    }

    @Override
    public void removePerson(String group, CirclePersonInfo person, ICallBack callconfirm) {
        BusinessRequest request = CircleRequestFactory.deleteCircleMember(getView().getContext(), group, person.getUserId());
        request.setRequestEvents(new CommonAddPersonPresenter$1(this, callconfirm));
        request.execute();
    }

    @Override
    public void addPerson(String group, CirclePersonInfo person, ICallBack callconfirm) {
        BusinessRequest request = CircleRequestFactory.inviteCircleMemberBySms(getView().getContext(), group, person.getMobile());
        request.setRequestMethod(RequestMethod.POST);
        request.setRequestEvents(new CommonAddPersonPresenter$2(this, callconfirm));
        request.execute();
    }
}
