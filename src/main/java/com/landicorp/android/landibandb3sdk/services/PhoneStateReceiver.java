/*
 * Forwards every received broadcast to CallStateListener without reading the intent's contents.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStateReceiver extends BroadcastReceiver {
    private CallStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // There is no null check here, so setListener must be called before any broadcast arrives.
        listener.onPhoneStateChanged();
    }

    public void setListener(CallStateListener listener) {
        this.listener = listener;
    }
}
