/*
 * Searches circle members by nickname or mobile on the server, one page at a time, and hands the
 * results to the search view. loadPersons builds the query for the circle id from the view's
 * intent and starts it. PersonsRequestEvents reports the total count and then the parsed page, or
 * an error, only while the view is still attached. Adding and removing people comes from the
 * shared parent presenter.
 */
package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class CircleAddPersonPresenter extends CommonAddPersonPresenter {

    public CircleAddPersonPresenter(AddPersonsContract.IAddPersonsContractView view) {
        super(view);
    }

    public final void loadPersons(String nickName, int page, int psize) {

        // Null or empty text sends nothing and leaves the loading indicator untouched.
        if (nickName != null && nickName.length() > 0) {

            String groupId = getView().getIntent().getStringExtra("circleId");
            // The factory takes page size before page number, the reverse of this method's
            // parameter order.
            BusinessRequest request = CircleRequestFactory.querySportUserByMobileOrAlias(getView().getContext(), groupId, nickName, psize, page);

            if (isViewAttached()) {
                getView().showLoading("");
            }
            request.setRequestEvents(new PersonsRequestEvents(this));
            request.execute();
        }
    }

    /**
     * Holds the presenter and checks attachment in each callback, so a reply after the view is
     * gone updates nothing.
     */
    private static final class PersonsRequestEvents extends IHttpRequestEvents {
        final CircleAddPersonPresenter presenter;

        PersonsRequestEvents(CircleAddPersonPresenter presenter) {
            super();
            this.presenter = presenter;
        }

        @Override
        public final void onSuccess(HttpRequest httprequest) {
            super.onSuccess(httprequest);
            if (presenter.isViewAttached()) {
                ((AddPersonsContract.IAddPersonsContractView) presenter.getView()).hideLoading();
                JSONObject jsonobject = (JSONObject) httprequest.getResponse().getData();
                JSONArray jsonarray = jsonobject.optJSONArray("SportUserInfoList");
                // optInt yields 0 when TotalCount is absent, so the view then shows a zero total.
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
}
