/*
 * Declares the view callbacks for the contacts screen: one takes a filtered list of circle people,
 * the other the full server-matched list.
 */
package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.platform.common.IBaseView;

import java.util.List;

public interface AddContactsContract {
    public interface IAddContactsView extends IBaseView {
        void showFilteredContacts(List<CirclePersonInfo> list);

        void showContacts(List<CirclePersonInfo> list);
    }
}
