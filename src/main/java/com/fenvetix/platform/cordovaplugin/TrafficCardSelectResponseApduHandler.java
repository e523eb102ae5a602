package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;

/**
 * Handler for the APDU run started by TrafficCardSelectResponseHandler; only error and completion matter here,
 * and completion starts the next watch cycle.
 */
class TrafficCardSelectResponseApduHandler implements APDUExecutorHandler {
    final TrafficCardSelectResponseHandler outer;

    TrafficCardSelectResponseApduHandler(TrafficCardSelectResponseHandler outer) {
        this.outer = outer;
    }

    @Override
    public final void onStarted(APDUExecutor executor) {

    }

    @Override
    public final void onProgress(APDUExecutor executor, int i) {

    }

    @Override
    public final void onFailed(APDUExecutor executor, Exception exception) {
        // A failed APDU run ends the chain; the script gets the exception message as its error.
        this.outer.callbackContext.error(exception.getMessage());
    }

    @Override
    public final void onFinished(APDUExecutor executor) {

    }

    @Override
    public final void onSuccess(APDUExecutor executor) {
        // Re-entering watchCard on completion keeps polling the card for the same aid and
        // callback.
        CardWatchPlugin.watchCard(this.outer.plugin, this.outer.aid, this.outer.callbackContext);
    }
}
