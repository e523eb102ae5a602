/*
 * Relays connect and disconnect events from a service to the listener of its owning ServiceHolder,
 * passing the holder itself on connect.
 */
package com.landicorp.android.landibandb3sdk.openmobileapi;

import com.landicorp.android.landibandb3sdk.services.ServiceCallback;

class ServiceHolderCallback implements ServiceCallback {
    final ServiceHolder owner;

    ServiceHolderCallback(ServiceHolder serviceHolder) {
        owner = serviceHolder;
    }

    @Override
    public void onConnected() {
        // If the listener is null, the event is silently dropped.
        if (owner.listener != null) {
            owner.listener.onConnected(owner);
        }
    }

    @Override
    public void onDisconnected() {
        if (owner.listener != null) {
            owner.listener.onDisconnected();
        }
    }
}
