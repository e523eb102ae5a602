/*
 * Sends a request with what code 0x38 and no parameters, then keeps the stop result code from the
 * reply for getResultCode.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

/**
 * 中止交易
 */
public class StopTradeCommand extends Request {

    private int resultCode;

    public StopTradeCommand(){}

    public int getResultCode() {
        return resultCode;
    }

    /* ********************* 基类方法 ********************* */

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        // getData creates an empty Bundle if needed, so the request goes out with a bundle that
        // has no entries.
        Bundle params = msg.getData();
        msg.what = 0x38;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        // Reads as 0 when the reply has no such key, because Bundle.getInt defaults to 0.
        this.resultCode = data.getInt("KEY_EMV_STOP_RESULT_CODE");
    }
}
