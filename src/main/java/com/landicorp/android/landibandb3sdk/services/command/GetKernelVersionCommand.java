/*
 * Sends one integer parameter under what code 0x2E, then takes back a result code and version
 * bytes. setKernelVersionParam must be called before toMessage. readResult stores the returned
 * bytes in a new stream for getOutVersion.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 获取Kernel版本
 */
public class GetKernelVersionCommand extends Request {

    /**
     * Stays 0 when the setter is never called, and 0 is then sent.
     */
    private int kernelVersionParam;
    /**
     * Null before the first reply, and a new stream after each one.
     */
    private ByteArrayOutputStream outVersion;
    private int resultCode;

    public GetKernelVersionCommand() {
    }

    public void setKernelVersionParam(int kernelVersionParam) {
        this.kernelVersionParam = kernelVersionParam;
    }

    public ByteArrayOutputStream getOutVersion() {
        return outVersion;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle params = msg.getData();
        //set params
        params.putInt("KEY_GET_EMV_KERNEL_VERSION_PARAM", kernelVersionParam);
        msg.what = 0x2E;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        // getByteArray gives null when the reply lacks this key.
        byte[] versionBytes = data.getByteArray("KEY_GET_EMV_KERNEL_VERSION_RESULT_OUT_VERSION");
        this.resultCode = data.getInt("KEY_GET_EMV_KERNEL_VERSION_RESULT_CODE");
        // The stream is rebuilt on each reply, so it never holds bytes from two replies.
        this.outVersion = new ByteArrayOutputStream();
        try {
            this.outVersion.write(versionBytes);
        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so the catch is required, and
            // getOutVersion then returns null.
            this.outVersion = null;
        }
    }
}
