/*
 * Fetches an LDDeviceInfo with a parameterless what 4 message and keeps it for getDeviceInfo.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;

public class DeviceInfoRequest extends Request {
    public DeviceInfoRequest() {
    }

    private LDDeviceInfo deviceInfo;

    public LDDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        // A null reply leaves deviceInfo unchanged. Otherwise the class loader is set so the
        // Bundle can unparcel the custom type, and a missing key yields null.
        if (reply != null) {
            Bundle bundle = reply.getData();
            bundle.setClassLoader(LDDeviceInfo.class.getClassLoader());
            deviceInfo = (LDDeviceInfo) bundle.getParcelable("KEY_DEVICE_INFO");
        }
    }
}
