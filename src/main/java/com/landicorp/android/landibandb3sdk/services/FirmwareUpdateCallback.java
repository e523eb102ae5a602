/*
 * Relays FirmwareUpdater events to an LDUpdateFirmwareListener and logs each one under the
 * service's tag. onError and onSuccess both clear the service's firmwareCallback before notifying
 * the listener, while onProgress only forwards the value.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.util.Log;

import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.tlv.callback.UpdateCallback;

class FirmwareUpdateCallback implements  UpdateCallback
{
    final LDUpdateFirmwareListener listener;
    final BandDeviceService owner;
    FirmwareUpdateCallback(BandDeviceService service, LDUpdateFirmwareListener listener){
        this.owner = service;
        this.listener = listener;
    }
    @Override
    public void onProgress(float v) {
        Log.e(owner.tag,"Update Progress:" + v);
        listener.updateProgress(v);
    }

    @Override
    public void onError(int i) {
        Log.e(owner.tag,"Update Error:" + i);
        // Cleared before the listener runs, so a listener that starts a new update sets a fresh
        // callback that is not wiped afterwards.
        owner.firmwareCallback = null;
        listener.updateError(i);
    }

    @Override
    public void onSuccess() {
        Log.e(owner.tag,"Update Success:");
        owner.firmwareCallback = null;
        listener.updateComplete();
    }
}
