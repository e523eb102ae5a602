/*
 * Sends one AID byte array to the service as a request with message code 48, then keeps the
 * integer result code from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class AddEmvAid extends Request {
    private byte[] aid;
    /**
     * Stays 0 until readResult stores a reply value.
     */
    private int resultCode;

    public AddEmvAid() {
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * Message.obtain hands out a pooled message, and getData returns that message's own bundle, so
     * the key written here stays on the message. setData attaches the same bundle again.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putByteArray("KEY_EMV_ADD_AID_PARAM", this.aid);
        msg.what = 48;
        msg.setTarget(null);
        msg.setData(data);
        return msg;
    }

    /**
     * If the reply has no result key, getInt gives 0.
     */
    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        this.resultCode = data.getInt("KEY_EMV_ADD_AID_RESULT_CODE");
    }
}
