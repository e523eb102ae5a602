/*
 * Sends a DOL parameter byte array under what code 0x3A, then takes back a result code and a byte
 * array of DOL data. setDolParam must be called before toMessage. readResult copies the returned
 * bytes into a new stream, which getDolData then returns.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 获取DOL数据
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class GetDolDataCommand extends Request {

    private int resultCode;
    // Null until setDolParam is called, and a null value is then put into the bundle as is.
    private byte[] dolParam;
    // Null before any reply, and replaced by a new stream on each reply.
    private ByteArrayOutputStream dolData;

    public GetDolDataCommand() {
    }

    public int getResultCode() {
        return resultCode;
    }

    /* ********************* Get/Set方法 ********************* */

    public void setDolParam(byte[] dolParam) {
        this.dolParam = dolParam;
    }

    public ByteArrayOutputStream getDolData() {
        return dolData;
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
        params.putByteArray("KEY_EMV_GET_DOL_DATA_PARAM", dolParam);
        msg.what = 0x3A;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        // The local array shadows the field of the same name, so this.dolData below refers to the
        // stream field.
        byte[] dolData = data.getByteArray("KEY_EMV_GET_DOL_DATA_RESULT_DOL_DATA");
        this.resultCode = data.getInt("KEY_EMV_GET_DOL_DATA_RESULT_CODE");
        // A new stream per reply keeps bytes from earlier replies out of the result.
        this.dolData = new ByteArrayOutputStream();
        try {
            this.dolData.write(dolData);
        } catch (IOException e) {
            // Needed because OutputStream.write(byte[]) declares IOException, and on that path
            // getDolData returns null.
            this.dolData = null;
        }
    }
}
