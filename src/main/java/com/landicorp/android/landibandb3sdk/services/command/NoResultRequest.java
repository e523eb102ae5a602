/*
 * Sends a bare what 0x2B message; execute still awaits the reply, but readResult reads nothing
 * from it.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class NoResultRequest extends Request {

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message message = Message.obtain();
        message.what = 0x2B;
        message.setTarget(null);
        return message;
    }

    @Override
    public void readResult(Message reply) {

    }
}
