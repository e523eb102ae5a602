/*
 * Last step of the readCardUid chain, three parent links from AtsRefreshCancelDefaultHandler. A
 * successful write starts syncDefaultCard(false), which reads the device again and, with
 * atsUpdated now true, takes the profile-query branch for a matching card.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class AtsRefreshWriteDefaultHandler extends ExecutingHandler {
    final AtsRefreshUpdateHandler parent;

    AtsRefreshWriteDefaultHandler(AtsRefreshUpdateHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // After setting default card succeeds, sync local default
        parent.parent.parent.controller.syncDefaultCard(false);
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // The String result is not read; failure passes status 0 and leaves atsUpdated true from
        // the previous step.
        parent.parent.parent.controller.getCardListCallBack().showStatus(0);

        // Log set default card failure
        new StringBuilder("设置默认卡失败").append(e.getMessage());
        LogUtil.log();
    }
}
