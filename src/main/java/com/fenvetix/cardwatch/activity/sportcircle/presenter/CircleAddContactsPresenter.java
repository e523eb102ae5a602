/*
 * Matches the phone's address book against the sport circle's server records and lets the user
 * filter the result locally. loadContacts reads device contacts into contactsMap, then
 * searchContactsOnServer posts the joined numbers for the circle id taken from the view's intent.
 * ContactsRequestEvents handles the reply: it parses the user list, prefixes each nickname with
 * the matching contact name, shows the list and stores it in contacts, which filterContacts later
 * searches. Until a reply has succeeded, filterContacts shows an empty list.
 */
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
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import org.json.JSONArray;
import org.json.JSONObject;

public class CircleAddContactsPresenter extends CommonAddPersonPresenter {

    /**
     * Maps a digits-only phone number to a contact display name; it is replaced on each
     * loadContacts call and read when the server reply arrives to fill names.
     */
    HashMap contactsMap = new HashMap();

    public CircleAddContactsPresenter(AddContactsContract.IAddContactsView view) {
        super(view);
    }

    /**
     * The loading indicator goes up before the contacts query runs; whichever branch ends the
     * search calls hideLoading.
     */
    public final void loadContacts() {
        if (isViewAttached()) {
            getView().showLoading("");
        }
        contactsMap = ContactsUtils.readPhoneContacts(getView().getContext());
        searchContactsOnServer();

    }

    private void searchContactsOnServer() {
        // Joins every key with a trailing comma, so numbers 111 and 222 give "111,222,"; HashMap
        // order is not defined.
        StringBuilder sb = new StringBuilder();
        Set keys = contactsMap.keySet();
        for (Object k : keys) {
            sb.append(k).append(",");
        }

        String phoneNubmers = sb.toString();
        // No contacts means no request: the loading indicator is cleared and an error with an
        // empty message is shown.
        if (phoneNubmers.length() == 0) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showError("");
            }
        } else {

            String groupId = getView().getIntent().getStringExtra("circleId");
            BusinessRequest request = CircleRequestFactory.listSportUserInfo(getView().getContext(), groupId, phoneNubmers);
            // 60 * 1000 ms gives a 60 second timeout.
            request.setTimeout(60 * 1000);
            request.setRequestMethod(RequestMethod.POST);
            request.setRequestEvents(new ContactsRequestEvents(this));
            request.execute();
        }
    }

    List<CirclePersonInfo> contacts = new ArrayList();

    public final void filterContacts(String s) {

        List<CirclePersonInfo> newPersons = new ArrayList();

        if (!TextUtils.isEmpty(s)) {

            for (CirclePersonInfo person : contacts) {
                // Case-sensitive substring match on mobile or nickname; nicknames here already
                // carry the contact-name prefix added on success.
                if (person.getMobile().contains(s) || person.getNickName().contains(s)) {
                    newPersons.add(person);
                }
            }
        } else {
            // An empty query shows the stored list itself, not a copy.
            newPersons = contacts;
        }

        if (isViewAttached()) {
            ((AddContactsContract.IAddContactsView) getView()).showFilteredContacts(newPersons);
        }
    }


    private static final class ContactsRequestEvents extends IHttpRequestEvents {
        final CircleAddContactsPresenter presenter;

        ContactsRequestEvents(CircleAddContactsPresenter presenter) {
            super();
            this.presenter = presenter;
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
                // Runs before showContacts so the view receives nicknames already merged with
                // contact names.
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
}
