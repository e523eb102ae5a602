/*
 * Passes one raw byte array to the other side under what code 0x29 and keeps the byte array that
 * comes back. The caller sets the bytes with setExecParam before toMessage and reads getApduResult
 * after readResult has run.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

/**
 * APDU 透传
 */
public class ExecApduCommand extends Request {

    //参数
    private byte[] execParam;
    //参数返回
    private byte[] apduResult;

    public ExecApduCommand() {
    }

    /* ********************* Get/Set方法 ********************* */

    public void setExecParam(byte[] execParam) {
        this.execParam = execParam;
    }

    public byte[] getApduResult() {
        return apduResult;
    }

    /* ********************* 基类方法 ********************* */

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle params = msg.getData();
        //set params
        params.putByteArray("KEY_EXEC_APDU_PARAM", execParam);
        msg.what = 0x29;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        // Holds null when the reply has no result key, and stays null before any reply.
        apduResult = msg.getData().getByteArray("KEY_EXEC_APDU_RESULT");
    }
}
