package com.fenvetix.platform.common;

/**
 * The presenter side of an MVP pair: it holds its view until the screen goes away.
 */
public interface IMvpPresenter {
    IBaseView getView();

    boolean isViewAttached();

    void clearView();
}
