/*
 * Asks for one page of the 7816 card area with a code-64 request and keeps the raw bytes the reply
 * returns.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class ReadCard7816 extends Request{
    private byte page;
    /**
     * Null until readResult runs. It is null again if the reply has no result key.
     */
    private byte[] result;
    public ReadCard7816(){}
    public byte[] getResult(){return result;}
    //请求
    public void setPage(byte page){this.page = page;}
    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        // The page number goes out as a single signed byte, so values above 127 must be passed in
        // their byte form.
        bundle.putByte("KEY_REQUEST_READ_7816_PARAM_PAGE",page);
        msg.what = 64;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }
    //结果
    @Override
    public void readResult(Message msg) {
        Bundle bundle = msg.getData();
        result = bundle.getByteArray("KEY_RESPONSE_READ_7816_RESULT");
    }
}
