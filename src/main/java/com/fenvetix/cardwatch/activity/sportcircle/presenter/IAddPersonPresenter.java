/*
 * Declares the member actions both add-person screens share, removing or inviting a person in a
 * circle, with the result reported through the supplied callback.
 */
package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.platform.common.ICallBack;
import com.fenvetix.platform.common.IMvpPresenter;

public interface IAddPersonPresenter extends IMvpPresenter {

    void removePerson(String circleId, CirclePersonInfo person, ICallBack callBack);

    void addPerson(String circleId, CirclePersonInfo person, ICallBack callBack);

}
