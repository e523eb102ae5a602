/*
 * Sends an address to the service with what 8 and keeps the boolean the reply returns under
 * KEY_BIND_DEVICE_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class BindDeviceRequest extends Request {

    /**
     * Stays null unless setAddress is called before execute.
     */
    private String address;

    private boolean bound;

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getBound() {
        return bound;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putSerializable("KEY_BIND_DEVICE_PARAM", address);
        msg.what = 8;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        // getBoolean gives false when the key is missing, so false also covers a reply without a
        // result.
        bound = reply.getData().getBoolean("KEY_BIND_DEVICE_RESULT");
    }
}
