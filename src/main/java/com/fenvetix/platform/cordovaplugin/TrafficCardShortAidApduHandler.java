/*
 * Receives the lifecycle events of the APDU run that TrafficCardShortAidHandler starts. Only
 * onFailed and onSuccess act. A failure ends the Cordova call with the exception message, and it
 * never starts another watch cycle.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;

/**
 * Handler for the APDU run started by TrafficCardShortAidHandler; completion restarts watchCard with the
 * same plugin, aid and callback.
 */
class TrafficCardShortAidApduHandler implements APDUExecutorHandler {
    /**
     * The owning handler. Its plugin, aid and callbackContext are read only after the run ends,
     * not copied here.
     */
    final TrafficCardShortAidHandler outer;

    TrafficCardShortAidApduHandler(TrafficCardShortAidHandler outer) {
        this.outer = outer;
    }



    /**
     * onStarted, onProgress and onFinished stay empty, so neither progress nor plain completion is
     * reported to the script.
     */
    @Override
    public final void onStarted(APDUExecutor executor) {

    }

    @Override
    public final void onProgress(APDUExecutor executor, int i) {

    }

    @Override
    public final void onFailed(APDUExecutor executor, Exception exception) {
        // The failure path answers the callback and stops, so watching resumes only from
        // onSuccess.
        this.outer.callbackContext.error(exception.getMessage());
    }

    @Override
    public final void onFinished(APDUExecutor executor) {

    }

    @Override
    public final void onSuccess(APDUExecutor executor) {
        CardWatchPlugin.watchCard(this.outer.plugin, this.outer.aid, this.outer.callbackContext);
    }
}
