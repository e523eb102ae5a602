package com.fenvetix.platform.fileupgrade;

import android.os.Handler;
import android.os.Message;

/**
 * What 1: the failed entries were cleared; the bundles are restored and the screen closes.
 */
class HandleResultActivity$1 implements Handler.Callback {
    final HandleResultActivity activity;

    HandleResultActivity$1(HandleResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            FileUpgradeManager.getInstance().handleUpgradeAction();
            if (activity.progressDialog != null) {
                activity.progressDialog.dismissAllowingStateLoss();
            }
            activity.finish();
            return true;
        }
        return false;
    }
}
