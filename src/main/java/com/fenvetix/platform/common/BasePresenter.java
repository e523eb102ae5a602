package com.fenvetix.platform.common;

/**
 * Base of the presenters: keeps the view it was made for until clearView, so answers that arrive
 * after the screen closed can see that no view is attached.
 */
public class BasePresenter implements IMvpPresenter {
    private IBaseView view;

    public BasePresenter(IBaseView view) {
        this.view = view;
    }

    @Override
    public IBaseView getView() {
        return view;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void clearView() {
        view = null;
    }
}
