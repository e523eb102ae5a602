package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

/**
 * Receives the data from fetchApduData and runs it against uid.
 */
class NewCardViewController$2$1$1$1 extends ExecutingHandler {
    final NewCardViewController$2$1$1 parent;

    NewCardViewController$2$1$1$1(NewCardViewController$2$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // Execute the returned APDU data to update ATS
        DeviceManger.getInstance().executeApdu(parent.parent.parent.controller.uid, paramValue,
                new NewCardViewController$2$1$1$1$1(this));
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // A failed fetch reports showStatus(1).
        parent.parent.parent.controller.getCardListCallBack().showStatus(1);
    }
}
