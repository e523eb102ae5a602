/*
 * Receives firmware-update broadcasts for the proxy and forwards them to the proxy's
 * updateListener. A failure or success broadcast ends the update: the listener is cleared and the
 * receiver unregisters itself from the proxy's context. Progress broadcasts leave the receiver
 * registered. Other actions fall to the default and are ignored, including the start broadcast
 * that updateFirmware also registers for.
 */
package com.landicorp.android.landibandb3sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class FirmwareUpdateReceiver extends BroadcastReceiver {
    final LDLKLBandControllerProxy proxy;

    FirmwareUpdateReceiver(LDLKLBandControllerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        float progress;
        switch (intent.getAction()) {
            case "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareFailed":
                if (this.proxy.updateListener != null) {
                    // A missing error extra is reported as 255.
                    int error = intent.getIntExtra("UPDATE_FIRMWARE_ERROR_RESULT_KEY", 255);
                    Log.e("LDLKLProxy", "Update Failed:" + error);
                    this.proxy.updateListener.updateError(error);
                }
                // Done even when no listener was set, so a finished or failed update leaves no
                // receiver registered; unregisterReceiver drops all four filters at once.
                this.proxy.updateListener = null;
                this.proxy.context.unregisterReceiver(this);
                return;
            case "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareProgress":
                if (this.proxy.updateListener != null) {
                    // Progress defaults to 0.0 when the extra is missing.
                    progress = intent.getFloatExtra("UPDATE_FIRMWARE_PROGRESS_KEY", 0.0f);
                    this.proxy.updateListener.updateProgress(progress);
                    return;
                }
                return;
            case "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareSuccess":
                if (this.proxy.updateListener != null) {
                    this.proxy.updateListener.updateComplete();
                }
                this.proxy.updateListener = null;
                this.proxy.context.unregisterReceiver(this);
                return;
            default:
                return;
        }
    }
}
