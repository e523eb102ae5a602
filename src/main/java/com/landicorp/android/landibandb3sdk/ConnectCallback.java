package com.landicorp.android.landibandb3sdk;

import com.landicorp.android.landibandb3sdk.services.ServiceCallback;
import com.landicorp.android.landibandb3sdk.services.command.ConnectAddressRequest;

/**
 * Bridges the service binding to the band connection, using the address captured when
 * connectDevice was called.
 */
class ConnectCallback implements ServiceCallback {
    final LDLKLBandControllerProxy proxy;
    final String address;

    ConnectCallback(LDLKLBandControllerProxy proxy, String address) {
        this.proxy = proxy;
        this.address = address;
    }

    @Override
    public void onConnected() {
        final ConnectAddressRequest request = new ConnectAddressRequest();
        request.setAddress(this.address);
        // onConnected runs on the main looper, which the service answers on; the blocking send
        // goes to its own thread so the reply can come.
        new Thread(new Runnable() {
            @Override
            public void run() {
                proxy.sendCommand(request);
            }
        }).start();
    }

    @Override
    public void onDisconnected() {
        if (LDLKLBandControllerProxy.mBluetoothConnectListener != null) {
            // 255 is reported as the status code whenever the service disconnects.
            LDLKLBandControllerProxy.mBluetoothConnectListener.isConnected(false, 255);
        }
    }
}
