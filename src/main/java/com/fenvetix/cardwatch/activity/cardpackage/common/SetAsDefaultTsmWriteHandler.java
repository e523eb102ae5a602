/*
 * Final step of the TSM path of setCardAsDefault, five parent links from
 * SetAsDefaultReadCurrentHandler. After a successful write it calls syncDefaultCard(false) and
 * then requestCardList(1): the first reads the device default again, the second queries the
 * profile with step 1.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SetAsDefaultTsmWriteHandler extends ExecutingHandler {
    final SetAsDefaultTsmUpdateAtsHandler parent;

    SetAsDefaultTsmWriteHandler(SetAsDefaultTsmUpdateAtsHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // After setting default card succeeds, sync local default card and card list
        parent.parent.parent.parent.parent.controller.syncDefaultCard(false);

        parent.parent.parent.parent.parent.controller.requestCardList(1);
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // Failure passes status 0; atsUpdated stays true from the previous step.
        parent.parent.parent.parent.parent.controller.getCardListCallBack().showStatus(0);

        // Log set default card failure
        new StringBuilder("设置默认卡失败").append(e.getMessage());
        LogUtil.log();
    }
}
