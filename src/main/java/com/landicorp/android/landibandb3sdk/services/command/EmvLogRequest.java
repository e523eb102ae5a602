/*
 * Sends a string parameter under KEY_GET_EMV_LOG_PARAM with what 0x2C, and keeps the list of
 * Parcelables the reply holds under KEY_GET_EMV_LOG_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.util.List;

public class EmvLogRequest extends Request {
    /**
     * Null unless setEmvLogParam runs before execute; it is sent as it stands.
     */
    private String emvLogParam;
    private List emvLogs;

    public void setEmvLogParam(String emvLogParam) {
        this.emvLogParam = emvLogParam;
    }

    public List getEmvLogs() {
        return emvLogs;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putString("KEY_GET_EMV_LOG_PARAM", emvLogParam);
        msg.what = 0x2C;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        // emvLogs becomes null when the reply lacks the key.
        emvLogs = reply.getData().getParcelableArrayList("KEY_GET_EMV_LOG_RESULT");
    }
}
