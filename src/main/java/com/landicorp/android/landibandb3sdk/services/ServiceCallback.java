/*
 * Receives connect and disconnect events for a bound service, including a failed bindService call.
 */
package com.landicorp.android.landibandb3sdk.services;

public interface ServiceCallback {
    void onConnected();

    void onDisconnected();
}
