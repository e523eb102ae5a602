package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import android.text.TextUtils;

import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.cardwatch.activity.sportcircle.utils.ContactsUtils;
import com.fenvetix.platform.http.BusinessRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CircleAddContactsPresenter extends CommonAddPersonPresenter {

    HashMap contactsMap = new HashMap();

    public CircleAddContactsPresenter(AddContactsContract.IAddContactsView view) {
        super(view);
    }

    public final void loadContacts() {
        if (isViewAttached()) {
            getView().showLoading("");
        }
        contactsMap = ContactsUtils.readPhoneContacts(getView().getContext());
        searchContactsOnServer();

    }

    private void searchContactsOnServer() {
        StringBuilder sb = new StringBuilder();
        Set keys = contactsMap.keySet();
        for (Object k : keys) {
            sb.append(k).append(",");
        }

        String phoneNubmers = sb.toString();
        if (phoneNubmers.length() == 0) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showError("");
            }
        } else {

            String groupId = getView().getIntent().getStringExtra("circleId");
            BusinessRequest request = CircleRequestFactory.listSportUserInfo(getView().getContext(), groupId, phoneNubmers);
            request.setTimeout(60 * 1000);
            request.setRequestMethod(RequestMethod.POST);
            request.setRequestEvents(new CircleAddContactsPresenter$1(this));
            request.execute();
        }
    }

    List<CirclePersonInfo> contacts = new ArrayList();

    public final void filterContacts(String s) {

        List<CirclePersonInfo> newPersons = new ArrayList();

        if (!TextUtils.isEmpty(s)) {

            for (CirclePersonInfo person : contacts) {
                if (person.getMobile().contains(s) || person.getNickName().contains(s)) {
                    newPersons.add(person);
                }
            }
        } else {
            newPersons = contacts;
        }

        if (isViewAttached()) {
            ((AddContactsContract.IAddContactsView) getView()).showFilteredContacts(newPersons);
        }
    }


}
