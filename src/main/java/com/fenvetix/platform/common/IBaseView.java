package com.fenvetix.platform.common;

import android.content.Context;
import android.content.Intent;

/**
 * The screen side of an MVP pair (MvpActivity): what a presenter may ask of its view.
 */
public interface IBaseView {
    void showMessage(String message);

    void showToast(String message);

    void dismissProgress();

    void showLoading(String message);

    void hideLoading();

    void showError(String message);

    Context getContext();

    Intent getIntent();

    Intent getIntent2();
}
