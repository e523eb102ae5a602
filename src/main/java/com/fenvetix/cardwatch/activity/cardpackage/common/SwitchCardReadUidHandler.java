package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

/**
 * First step of switchCard: runs the string returned by queueOpV as APDU data against the card's
 * real id and hands the outcome to SwitchCardUpdateAtsHandler. The autoDefault flag is only kept
 * here for SwitchCardWriteDefaultHandler, two steps further on.
 */
class SwitchCardReadUidHandler extends ExecutingHandler {
    final NewCardViewController controller;
    final MyCard card;
    final boolean autoDefault;

    SwitchCardReadUidHandler(NewCardViewController controller, MyCard card, boolean autoDefault) {
        this.controller = controller;
        this.card = card;
        this.autoDefault = autoDefault;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        DeviceManger.getInstance().executeApdu(card.getRealId(), paramValue, new SwitchCardUpdateAtsHandler(this));
    }

    @Override
    public void onFailure(Exception e) {
        // Failure passes status 0, while the matching step of the readCardUid chain passes 1.
        super.onFailure(e);

        // Log get UID failure
        controller.getCardListCallBack().showStatus(0);
        new StringBuilder("获取UID失败").append(e.getMessage());
        LogUtil.log();
    }
}
