/*
 * Completes a default card switch by answering the parent's callback. True becomes {"status":1},
 * false becomes {"status":0}, and a failure returns the exception message.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultCardSwitchResultHandler extends ExecutingHandler {
    /**
     * The first-step handler is kept only so its callback can be reached.
     */
    final DefaultCardSwitchHandler parent;

    DefaultCardSwitchResultHandler(DefaultCardSwitchHandler parent) {
        this.parent = parent;
    }

    private void sendStatus(Device device, Boolean status) {
        // The base handler is told of success before the reply is built.
        super.onSuccess(device, status);
        try {
            JSONObject json = new JSONObject();
            json.put("status", status ? 1 : 0);
            parent.callback.success(json);
            return;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        parent.callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendStatus(device, (Boolean) result);
    }
}
