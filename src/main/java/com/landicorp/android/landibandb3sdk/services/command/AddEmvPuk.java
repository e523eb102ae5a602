/*
 * Sends one PUK byte array as a code-50 request, then keeps the integer result code from the
 * reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class AddEmvPuk extends Request {
    private byte[] puk;
    /**
     * Remains 0 until readResult has run.
     */
    private int resultCode;

    public AddEmvPuk() {
    }

    public void setPuk(byte[] puk) {
        this.puk = puk;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * The array reference goes into the bundle as given, so a null puk is sent as null under the
     * key.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putByteArray("KEY_EMV_ADD_PUK_PARAM", this.puk);
        msg.what = 50;
        msg.setTarget(null);
        msg.setData(data);
        return msg;
    }

    /**
     * A missing result key reads as 0 from getInt.
     */
    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        this.resultCode = data.getInt("KEY_EMV_ADD_PUK_RESULT_CODE");
    }
}
