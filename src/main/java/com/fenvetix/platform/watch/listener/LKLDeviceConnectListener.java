/*
 * Callback told whether a device is connected, along with its new state code.
 */
package com.fenvetix.platform.watch.listener;

public interface LKLDeviceConnectListener {

    void onConnectStateChanged(boolean connected, int newState);

}
