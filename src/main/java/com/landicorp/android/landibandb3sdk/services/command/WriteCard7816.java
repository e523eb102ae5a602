/*
 * Writes a data array to one page of the 7816 card area with a code-63 request, and keeps the
 * boolean success flag from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class WriteCard7816 extends Request{
    private byte page;
    private byte[] data;
    /**
     * False until a reply is read, and also false when the reply has no result key.
     */
    private boolean success;
    public WriteCard7816(){}
    public boolean getSuccess(){return success;}
    //请求
    public void setPage(byte page){this.page = page;}
    public void setData(byte[] data){this.data=data;}
    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        // The page goes out as one signed byte and the data as an array in the same bundle.
        // Neither is checked for length here.
        bundle.putByte("KEY_REQUEST_WRITE_7816_PARAM_PAGE", page);
        bundle.putByteArray("KEY_REQUEST_WRITE_7816_PARAM_DATA", data);
        msg.what = 63;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }
    //结果
    @Override
    public void readResult(Message msg) {
        Bundle bundle = msg.getData();
        success = bundle.getBoolean("KEY_RESPONSE_WRITE_7816_RESULT");
    }
}
