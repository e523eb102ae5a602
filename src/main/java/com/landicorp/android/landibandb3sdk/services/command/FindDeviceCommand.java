/*
 * Wraps a byte array parameter in a message with what code 0x0006 and expects no data back. The
 * parameter is read when toMessage runs, so it must be set before then.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

/**
 * 查找设备
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class FindDeviceCommand extends Request {

    //参数
    public byte[] findDeviceParam;

    public FindDeviceCommand() {
    }

    /* ********************* Get/Set方法 ********************* */

    public void setFindDeviceParam(byte[] findDeviceParam) {
        this.findDeviceParam = findDeviceParam;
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
        params.putByteArray("KEY_FIND_DEVICE_PARAM", findDeviceParam);
        msg.what = 0x0006;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    // Left empty because nothing from the reply is kept for this request.
    @Override
    public void readResult(Message msg) {

    }
}
