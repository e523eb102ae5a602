/*
 * reload queues this handler when there is no device or no seid. It stores the seid string read
 * from the device and calls reload again with the same context.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import android.content.Context;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class StoreSeidAndReloadHandler extends ExecutingHandler {
    final NewCardViewController controller;
    final Context context;

    StoreSeidAndReloadHandler(NewCardViewController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // Refresh with new seid
        if (device != null) {
            // This is the device from the callback, while reload reads its own from DeviceManger;
            // as long as that device's seid is still empty, reload queues another fetch with a new
            // handler of this class.
            device.setSeid(paramValue);
            device.save();
        }

        // Continue loading card list
        controller.reload(context);
    }

    @Override
    public void onFailure(Exception e) {
        // A failed fetch does not reload, so loading stops with no callback.
        super.onFailure(e);
    }
}
