/*
 * Sends an address with what 0x3D and keeps the boolean the service returns under KEY_RESULT,
 * readable through getResult.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class ConnectDeviceSyncRequest extends Request {
    private String address;

    private boolean result;

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        // Message.obtain with a null handler leaves the message without a target and sets what to
        // 0x3D directly.
        Message msg = Message.obtain(null, 0x3D);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CONNECT_DEVICE_SYNC_PARAM_ADDRESS", address);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        // Reads false both when the service answers false and when the key is missing.
        result = reply.getData().getBoolean("KEY_RESULT");
    }
}
