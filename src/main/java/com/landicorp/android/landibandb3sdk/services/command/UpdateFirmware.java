/*
 * Sends a firmware file path and an address as strings in a code-59 request. Nothing is read from
 * the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class UpdateFirmware extends Request
{
    /**
     * Both fields are public and also settable. Either one goes out as null if it is never given a
     * value.
     */
    public String filePath;
    public String address;

    public void setAddress(String address){this.address = address;}
    public void setFilePath(String filePath){this.filePath = filePath;}

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * Both strings share the message's own bundle. Neither the path nor the address is checked
     * here.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putString("KEY_UPDATE_FIRMWARE_PARAM_FILE_PATH", filePath);
        bundle.putString("KEY_UPDATE_FIRMWARE_PARAM_ADDRESS", address);
        msg.what = 59;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
