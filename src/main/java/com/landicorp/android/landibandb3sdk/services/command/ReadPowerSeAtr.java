/*
 * Sends a code-42 request with no payload and keeps the ATR bytes from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class ReadPowerSeAtr extends Request{
    /**
     * Null before any reply, and null when the reply has no ATR key.
     */
    private byte[] atr;

    public byte[] getAtr(){
        return atr;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 42;
        msg.setTarget(null);
        return msg;
    }

    /**
     * Each reply overwrites the previous ATR value.
     */
    @Override
    public void readResult(Message msg) {
        Bundle bundle = msg.getData();
        atr = bundle.getByteArray("KEY_POWER_SE_ATR");
    }
}
