/*
 * Declares the view callbacks for the people search screen, which receives one page of circle
 * people and the server's total match count.
 */
package com.fenvetix.cardwatch.activity.sportcircle.presenter;

import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;
import com.fenvetix.platform.common.IBaseView;

import java.util.List;

public interface AddPersonsContract {
    public interface IAddPersonsContractView extends IBaseView {
        void showPersons(List<CirclePersonInfo> list);

        void showTotalCount(int count);
    }
}
