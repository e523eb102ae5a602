/*
 * Fetches a string from the service with a parameterless what 0x43 message and keeps it for
 * getBatchNo.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class BatchNoRequest extends Request {

    private String batchNo;

    public String getBatchNo(){
        return batchNo;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message message = Message.obtain();
        message.what = 0x43;
        message.setTarget(null);
        return message;
    }

    @Override
    public void readResult(Message reply) {
        // A null reply leaves batchNo as it was, which is null if no earlier reply was read.
        if(reply != null) {
            Bundle bundle = reply.getData();
            batchNo = bundle.getString("KEY_GET_BATCH_NO_RESULT");
        }
    }
}
