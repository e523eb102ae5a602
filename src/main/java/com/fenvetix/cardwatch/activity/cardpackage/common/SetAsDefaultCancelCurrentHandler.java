/*
 * Second step of setCardAsDefault when the device already has a default card, receiving the result
 * of queueStringG on that current default. On true, a card whose id occurs within the constant
 * string goes through a TSM request and the SetAsDefaultTsm chain, and any other card goes to
 * switchCard.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.tsm.TSMApi;

class SetAsDefaultCancelCurrentHandler extends ExecutingHandler {
    final SetAsDefaultReadCurrentHandler parent;

    SetAsDefaultCancelCurrentHandler(SetAsDefaultReadCurrentHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (Boolean) paramValue);
    }

    private void onSuccess(Device device, Boolean paramValue) {
        super.onSuccess(device, paramValue);

        if (paramValue) {
            // contains checks whether the card id is a substring of the constant, so a shorter id
            // that matches part of it also takes this branch.
            if ("A00000000386980701AA".contains(parent.card.getId())) {
                // getDevice() must return a device here, because getSeid is called on it directly.
                TSMApi.buildTsm00012Request(parent.controller.context,
                        DeviceManger.getInstance().getDevice().getSeid(),
                        parent.card.getRealId(), new SetAsDefaultTsmEvents(this)).execute();

            } else {
                // autoDefault is always false here, from the SetAsDefaultReadCurrentHandler constructor.
                parent.controller.switchCard(parent.card, parent.autoDefault);
            }
        } else {
            // A false result stops the flow with status 1.
            parent.controller.getCardListCallBack().showStatus(1);
        }
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // A failed call passes status 0 and goes no further.
        parent.controller.getCardListCallBack().showStatus(0);

        // Log cancel default card failure
        new StringBuilder("取消默认卡失败").append(e.getMessage());
        LogUtil.log();
    }
}
