/*
 * Request that carries an app-data string to the service under a single bundle key; the proxy's
 * setAppData sends it. It can always be sent and reads nothing from the reply, so no part of the
 * reply reaches the caller.
 */
package com.landicorp.android.landibandb3sdk;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.services.command.Request;

class GetAppDataCommand extends Request {
    final LDLKLBandControllerProxy proxy;
    final String appData;

    GetAppDataCommand(LDLKLBandControllerProxy proxy, String appData) {
        this.proxy = proxy;
        this.appData = appData;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 145;
        Bundle bundle = new Bundle();
        bundle.putString("KEY_GET_APPDATA", this.appData);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
    }
}
