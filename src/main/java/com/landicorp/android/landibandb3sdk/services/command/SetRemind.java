/*
 * Passes a byte array of reminder settings through a code-22 request and ignores the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SetRemind extends Request{
    /**
     * Public and also settable. Its layout is not parsed here, so its bytes go out exactly as
     * given.
     */
    public byte[] params;

    public void setParams(byte[] params){this.params = params;}

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * The bundle is the message's own, and setData attaches it again.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putByteArray("KEY_SET_REMIND_PARAM", params);
        msg.what = 22;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
