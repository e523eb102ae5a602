/*
 * Asks with what 60 and no data whether the service reports a connection, reading the boolean
 * under KEY_IS_CONNNECT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class ConnectStatusRequest extends Request {

    public boolean connected;

    public boolean getConnected() {
        return connected;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 60;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // getBoolean defaults to false, so a reply without this key reads as not connected.
        connected = bundle.getBoolean("KEY_IS_CONNNECT");
    }
}
