/*
 * Base class for screens that hand their work to a presenter and expose a small view API to it.
 * createPresenter supplies the presenter in onCreate, and onDestroy detaches the presenter from
 * this view. Progress messages reuse one dialog.
 */
package com.fenvetix.cardwatch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.common.BasePresenter;
import com.fenvetix.platform.common.IBaseView;
import com.fenvetix.ui.dialog.ProgressDialog;

public abstract class MvpActivity extends BaseActionBarActivity implements IBaseView {

    private ProgressDialog progressDialog;
    /**
     * 业务控制器
     */
    public BasePresenter presenter;

    /**
     * 子类初始化presenter
     */
    protected abstract BasePresenter createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the presenter exists when the base class's creation
        // steps run.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showMessage(String message) {
        // Created on first use and then reused, so repeated calls update the message on one
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog();
        }
        progressDialog.setMessage(message);
        progressDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public final void showToast(String toastmessage) {
        ToastUtil.show(getApplicationContext(), toastmessage);
    }

    @Override
    public void dismissProgress() {
        // Requires an earlier showMessage call, because that is where the dialog is created.
        progressDialog.dismiss();
    }

    @Override
    public final Context getContext() {
        return getBaseContext();
    }

    @Override
    public final Intent getIntent2() {
        return getIntent();
    }

    @Override
    protected void onDestroy() {
        // Detaches this view from the presenter before the base teardown runs.
        if (presenter != null) {
            presenter.clearView();
        }
        super.onDestroy();
    }
}
