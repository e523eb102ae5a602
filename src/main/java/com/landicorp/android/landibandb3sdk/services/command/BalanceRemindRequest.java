/*
 * Sends a parameterless request with what 25 and keeps the byte array the reply carries under
 * KEY_GET_BALANCE_REMIND_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class BalanceRemindRequest extends Request {

    /**
     * Public and also returned by getBalanceRemind; null until readResult runs, or when the reply
     * lacks the key.
     */
    public byte[] balanceRemind;

    public byte[] getBalanceRemind() {
        return balanceRemind;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 25;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        byte[] ban = bundle.getByteArray("KEY_GET_BALANCE_REMIND_RESULT");
        this.balanceRemind = ban;
    }
}
