package com.landicorp.android.landibandb3sdk;

import com.landicorp.android.landibandb3sdk.services.ServiceClient.ServiceCallback;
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
        ConnectAddressRequest request = new ConnectAddressRequest();
        request.setAddress(this.address);
        this.proxy.sendCommand(request);
    }

    @Override
    public void onDisconnected() {
        if (LDLKLBandControllerProxy.mBluetoothConnectListener != null) {
            // 255 is reported as the status code whenever the service disconnects.
            LDLKLBandControllerProxy.mBluetoothConnectListener.isConnected(false, 255);
        }
    }
}
