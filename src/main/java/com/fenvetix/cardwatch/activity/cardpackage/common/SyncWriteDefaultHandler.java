/*
 * Last step of the sync's ATS refresh, five parent links from SyncReadDefaultHandler. A successful
 * write restarts syncDefaultCard(false), which runs only while CardConfig.cardItems is non-empty;
 * with atsUpdated now true, that pass ends in requestCardList(3) for a matching card.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SyncWriteDefaultHandler extends ExecutingHandler {
    final SyncUpdateAtsHandler parent;

    SyncWriteDefaultHandler(SyncUpdateAtsHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // After setting default card succeeds, sync local default card
        parent.parent.parent.parent.parent.controller.syncDefaultCard(false);
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // Failure passes status 0 and leaves atsUpdated true.
        parent.parent.parent.parent.parent.controller.getCardListCallBack().showStatus(0);

        // Log set default card failure
        new StringBuilder("设置默认卡失败").append(e.getMessage());
        LogUtil.log();
    }
}
