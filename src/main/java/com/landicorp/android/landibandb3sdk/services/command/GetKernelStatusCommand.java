/*
 * Sends an empty-parameter request with what code 0x39 and keeps one integer from the reply as the
 * result code. The caller reads it with getResultCode after readResult.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

/**
 * 获取Kernel状态
 */
public class GetKernelStatusCommand extends Request {

    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    /* ********************* 基类方法 ********************* */

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     *
     * @return the message
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        // getData creates an empty Bundle if none is set, so the message goes out with a bundle
        // that has no entries.
        Bundle params = msg.getData();
        msg.what = 0x39;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        // The code is read from the key KEY_GET_EMV_KERNEL_VERSION_RESULT, and it is 0 when the
        // key is missing.
        this.resultCode = data.getInt("KEY_GET_EMV_KERNEL_VERSION_RESULT");
    }
}
