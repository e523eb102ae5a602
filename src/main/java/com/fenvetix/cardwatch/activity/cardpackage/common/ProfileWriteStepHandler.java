/*
 * Receives the result of the profile write queued by checkCardStatus and reports it through the
 * callback, chosen by the step carried over from ProfileQueryStepEvents.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class ProfileWriteStepHandler extends ExecutingHandler {
    final NewCardViewController controller;
    final int step;

    ProfileWriteStepHandler(NewCardViewController controller, int step) {
        this.controller = controller;
        this.step = step;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (Boolean) paramValue);
    }

    private void onSuccess(Device device, Boolean paramValue) {
        super.onSuccess(device, paramValue);

        // The Boolean result is not checked, so any completed write counts. Step 1 calls
        // onRequestStarted and then onCardListRefresh, the reverse of the order
        // ProfileQueryStepEvents uses.
        if (step == 1) {
            controller.getCardListCallBack().onRequestStarted();
            controller.getCardListCallBack().onCardListRefresh();
        } else if (step != 3) {
            controller.getCardListCallBack().onRequestFailed();
        }
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // Failure follows the query's failure path: status 0 for step 1, nothing for step 3, and
        // onRequestFailed for every other step.
        if (step == 1) {
            controller.getCardListCallBack().showStatus(0);
        } else if (step != 3) {
            controller.getCardListCallBack().onRequestFailed();
        }
    }
}
