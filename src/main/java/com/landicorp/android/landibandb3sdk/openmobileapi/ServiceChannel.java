/*
 * Receives a connected ServiceHolder on connection and a bare notice on disconnection.
 */
package com.landicorp.android.landibandb3sdk.openmobileapi;

public abstract interface ServiceChannel {
    public abstract void onConnected(ServiceHolder holder);

    public abstract void onDisconnected();
}
