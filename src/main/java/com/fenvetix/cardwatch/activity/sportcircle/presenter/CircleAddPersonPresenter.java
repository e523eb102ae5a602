package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.http.BusinessRequest;

public class CircleAddPersonPresenter extends CommonAddPersonPresenter {

    public CircleAddPersonPresenter(AddPersonsContract.IAddPersonsContractView view) {
        super(view);
    }

    public final void loadPersons(String nickName, int page, int psize) {

        if (nickName != null && nickName.length() > 0) {

            String groupId = getView().getIntent().getStringExtra("circleId");
            BusinessRequest request = CircleRequestFactory.querySportUserByMobileOrAlias(getView().getContext(), groupId, nickName, psize, page);

            if (isViewAttached()) {
                getView().showLoading("");
            }
            request.setRequestEvents(new CircleAddPersonPresenter$1(this));
            request.execute();
        }
    }
}
