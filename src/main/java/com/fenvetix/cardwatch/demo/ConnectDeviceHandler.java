/*
 * Receives the result of a device connection started by openMobileAction. On success it saves the
 * fragment's device record and then runs the chosen action on the UI thread. On failure it logs
 * the exception message. onFinish closes the progress dialog that was opened before connecting.
 */
package com.fenvetix.cardwatch.demo;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class ConnectDeviceHandler extends ExecutingHandler {
    final DemoFragment fragment;
    final Runnable action;

    ConnectDeviceHandler(DemoFragment fragment, Runnable action) {
        super();
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        this.fragment.getProgressDialog().dismiss();
    }

    @Override
    public final void onSuccess(Device device, Object object) {
        super.onSuccess(device, object);
        this.fragment.device.save();
        DemoFragment.runOnUiFor(this.fragment, this.action);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        DemoFragment.appendConsoleFor(this.fragment, exception.getMessage());
    }
}
