/*
 * Passes a byte array of balance-reminder settings through a code-24 request and ignores the
 * reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SetBalanceRemind extends Request{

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
        bundle.putByteArray("KEY_SET_BALANCE_REMIND_PARAM",params);
        msg.what = 24;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
