/*
 * Sends a merchant-name string as a code-65 request. Nothing is read from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SetMerchantName extends Request {
    /**
     * Null until setMerchantName is called, and sent as null in that case.
     */
    private String merchantName;

    public SetMerchantName() {
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * The name is written under one key in the message's own bundle. No length or encoding check
     * is done here.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putString("KEY_SET_MERCHANT_NAME_PARAM", this.merchantName);
        msg.what = 65;
        msg.setTarget(null);
        msg.setData(data);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
