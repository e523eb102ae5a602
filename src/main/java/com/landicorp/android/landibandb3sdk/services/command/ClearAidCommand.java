/*
 * Builds a request with what code 49 and no parameters, then keeps the integer from the clear-AID
 * result key of the reply for getResultCode.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class ClearAidCommand extends Request {

    private int resultCode;

    public ClearAidCommand(){}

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
        msg.what = 49;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        // A reply without this key reads as 0, since Bundle.getInt returns 0 for a missing key.
        this.resultCode = msg.getData().getInt("KEY_EMV_CLEAR_AID_RESULT_CODE");
    }
}
