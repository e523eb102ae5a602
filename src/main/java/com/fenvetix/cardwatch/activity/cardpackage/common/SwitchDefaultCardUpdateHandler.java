/*
 * Completes switchDefaultCard: stores the card's id as selectedCardId, marks the matching entry as
 * default through findSelectedCard and uploads its details with refreshCardInfo.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SwitchDefaultCardUpdateHandler extends ExecutingHandler {
    final SwitchDefaultCardReadHandler parent;

    SwitchDefaultCardUpdateHandler(SwitchDefaultCardReadHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (Boolean) paramValue);
    }

    private void onSuccess(Device device, Boolean paramValue) {
        super.onSuccess(device, paramValue);

        // The Boolean result is not checked and autoDefault is always true, so every successful
        // callback takes this branch; the id is stored without upper-casing, which
        // findSelectedCard tolerates because it compares ignoring case.
        if (parent.autoDefault) {
            // Remember the card as the current default card
            parent.controller.selectedCardId = parent.card.getId();

            // Mark the matching card as default
            parent.controller.findSelectedCard();

            // Upload the card's details
            parent.controller.refreshCardInfo(parent.card);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Failure does nothing beyond the base class handling.
        super.onFailure(e);
    }
}
