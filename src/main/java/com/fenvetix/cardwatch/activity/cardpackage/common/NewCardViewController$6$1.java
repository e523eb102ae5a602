package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

/**
 * Receives the data from fetchApduData for the no-default path.
 */
class NewCardViewController$6$1 extends ExecutingHandler {
    final NewCardViewController$6 parent;

    NewCardViewController$6$1(NewCardViewController$6 parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);
        // Runs against the card id without its last two characters, so "ABCDEF" becomes "ABCD"; an
        // id shorter than two throws.
        DeviceManger.getInstance().executeApdu(parent.card.getId().substring(0, parent.card.getId().length() - 2), paramValue,
                new NewCardViewController$6$1$1(this));
    }

    @Override
    public void onFailure(Exception e) {
        // A failure here reports nothing to the callback.
        super.onFailure(e);
    }
}
