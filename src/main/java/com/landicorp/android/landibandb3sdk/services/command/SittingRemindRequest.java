/*
 * Sends a parameterless what 0x0C request and stores the byte array from
 * KEY_GET_SITTING_REMIND_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SittingRemindRequest extends Request {
    /**
     * Public and returned as it stands by getSittingRemind; null before a reply is read, or when
     * the key is missing.
     */
    public byte[] sittingRemind;

    public byte[] getSittingRemind() {
        return sittingRemind;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x0C;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        byte[] sit = bundle.getByteArray("KEY_GET_SITTING_REMIND_RESULT");
        this.sittingRemind = sit;
    }
}
