package com.fenvetix.cardwatch.activity.cardpackage.common;

import java.util.List;

/**
 * View callback interface for card list loading and default card state.
 */
public interface NewCardViewController$CardListCallBack {

    /**
     * The controller passes 0 or 1.
     */
    void showStatus(int step);

    void showMessage(int titleResId, int messageResId,boolean showCancel);

    /**
     * Called once, after the last page, with the controller's own lists.
     */
    void onCardsLoaded(List cardList, List unionCardList);

    void onRequestStarted();

    void onCardListRefresh();

    void onCardSelected();

    void onRequestFailed();
}
