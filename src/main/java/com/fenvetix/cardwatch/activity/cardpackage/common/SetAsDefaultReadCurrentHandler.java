/*
 * First step of setCardAsDefault: receives the device's current default card id from
 * queueFlagAsync and picks one of three routes. If there is no current default, a card id found
 * within the constant string goes through queueOpHH and SetAsDefaultFetchApduHandler, and any
 * other card goes to switchCard. If there is a current default, that card is first cancelled
 * through queueStringG and SetAsDefaultCancelCurrentHandler.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SetAsDefaultReadCurrentHandler extends ExecutingHandler {
    final NewCardViewController controller;
    final MyCard card;
    final boolean autoDefault;

    SetAsDefaultReadCurrentHandler(NewCardViewController controller, MyCard card) {
        this.controller = controller;
        this.card = card;
        // Always false, so a switchCard call from this handler or from the cancel step queues its
        // final read with false.
        this.autoDefault = false;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);
        if (StringUtil.isEmpty(paramValue)) {
            // No default card on the device
            if ("A00000000386980701AA".contains(card.getId())) {
                DeviceManger.getInstance().queueOpHH(new SetAsDefaultFetchApduHandler(this));
            } else {
                controller.switchCard(card, autoDefault);
            }
        } else {
            // Cancel the current default card first
            DeviceManger.getInstance().queueStringG(paramValue, new SetAsDefaultCancelCurrentHandler(this));

        }
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // A failed read passes status 0 and goes no further.
        controller.getCardListCallBack().showStatus(0);

        // Log get default card failure
        new StringBuilder("获取默认卡失败").append(e.getMessage());
        LogUtil.log();
    }
}
