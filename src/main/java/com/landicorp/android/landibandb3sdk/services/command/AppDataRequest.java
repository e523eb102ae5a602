/*
 * Requests a string from the service with what 0x90 and no parameters, keeping the KEY_GET_APPDATA
 * value for getAppData.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class AppDataRequest extends Request {
    private String appData;

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x90;
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        // Null if the reply lacks the key.
        appData = reply.getData().getString("KEY_GET_APPDATA");
    }

    public String getAppData() {
        return appData;
    }
}
