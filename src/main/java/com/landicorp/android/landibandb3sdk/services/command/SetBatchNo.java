/*
 * Sends a batch-number string as a code-66 request. Nothing is read from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SetBatchNo extends Request {
    /**
     * Null until setBatchNo is called, and sent as null in that case.
     */
    private String batchNo;

    public SetBatchNo() {
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * The string is stored under one key in the message's own bundle. No length or format check is
     * done here.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putString("KEY_SET_BATCH_NO_PARAM", this.batchNo);
        msg.what = 66;
        msg.setTarget(null);
        msg.setData(data);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
