/*
 * Receives the id list that ensureCardSelected reads from the device and checks it for the
 * controller's selectedCardId. When the list is non-empty and lacks that id, it sends the card's
 * details through updateCardProfile; a null or empty list does nothing.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.device.ExecutingHandler;

import java.util.ArrayList;
import java.util.Iterator;

class SelectedCardCheckHandler extends ExecutingHandler {
    final NewCardViewController controller;
    final MyCard card;

    SelectedCardCheckHandler(NewCardViewController controller, MyCard card) {
        this.controller = controller;
        this.card = card;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (ArrayList) paramValue);
    }

    private void onSuccess(Device device, ArrayList arrayList) {
        super.onSuccess(device, arrayList);

        if (arrayList != null && arrayList.size() > 0) {
            boolean exist = false;
            // Items are treated as Strings and compared exactly and case-sensitively, while
            // SyncReadDefaultHandler stores selectedCardId upper-cased, so a lower-case id on the
            // device counts as absent.
            Iterator<String> iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(controller.selectedCardId)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                // Selected card is not on the device: send the card's details
                controller.updateCardProfile(card);
            }
        }
    }
}
