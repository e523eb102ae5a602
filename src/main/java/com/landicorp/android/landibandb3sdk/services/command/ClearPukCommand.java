/*
 * Sends a request with what code 0x1033 and no parameters, then stores the clear-PUK result code
 * from the reply for getResultCode.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

/**
 * 删除PUK
 */
public class ClearPukCommand extends Request {

    private int resultCode;

    public ClearPukCommand(){}

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public boolean canSend() { return true; }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x1033;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        // Bundle.getInt yields 0 if the key is absent, so a missing code looks like 0.
        resultCode = msg.getData().getInt("KEY_EMV_CLEAR_PUK_RESULT_CODE");
    }
}
