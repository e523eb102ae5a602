/*
 * Receives the result of queueStringG on the controller's uid, which SyncCheckAtsHandler queues
 * for cards that need an ATS refresh. True continues with queueOpHH and SyncFetchApduHandler,
 * false passes status 1, and a failed call passes status 0.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SyncCancelDefaultHandler extends ExecutingHandler {
    final SyncCheckAtsHandler parent;

    SyncCancelDefaultHandler(SyncCheckAtsHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (Boolean) paramValue);
    }

    private void onSuccess(Device device, Boolean paramValue) {
        super.onSuccess(device, paramValue);

        // The result must be a non-null Boolean because it is unboxed.
        if (paramValue) {
            DeviceManger.getInstance().queueOpHH(new SyncFetchApduHandler(this));
        } else {
            parent.parent.controller.getCardListCallBack().showStatus(1);
        }
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        parent.parent.controller.getCardListCallBack().showStatus(0);

        // Log cancel default card failure
        new StringBuilder("取消默认卡失败").append(e.getMessage());
        LogUtil.log();
    }
}
