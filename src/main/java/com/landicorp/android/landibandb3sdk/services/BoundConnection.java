/*
 * Relays the framework's binding events to the owning ServiceClient, storing the bound flag and
 * the Messenger that requests travel through, then informs the callback.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class BoundConnection implements ServiceConnection {
    private ServiceCallback callback;
    final ServiceClient owner;

    public BoundConnection(ServiceClient owner) {
        this.owner = owner;
    }

    public final void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        owner.bound = true;
        owner.messenger = new Messenger(iBinder);
        // There is no null check here, so setCallback must run first; ServiceClient.bind does that
        // before it calls bindService.
        callback.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        owner.bound = false;
        callback.onDisconnected();
        // With connection null, later bind and unbind calls skip unbindService.
        owner.connection = null;
    }
}
