/*
 * Sends a parameterless what 23 request and keeps the byte array from KEY_GET_REMIND_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class RemindRequest extends Request {

    /**
     * Public, so callers may read it directly as well as through getRemind; null until a reply
     * with the key is read.
     */
    public byte[] remind;

    public byte[] getRemind() {
        return remind;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 23;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        byte[] rm = bundle.getByteArray("KEY_GET_REMIND_RESULT");
        this.remind = rm;
    }
}
