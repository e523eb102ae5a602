/*
 * Sends a card-script file name as a string in a code-35 request and ignores the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class WriteCardScriptFile extends Request
{
    /**
     * Public and also settable. It is sent as null if never set, and the file is not opened or
     * checked here.
     */
    public String scriptFile;

    public void setScriptFile(String scriptFile){this.scriptFile = scriptFile;}

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * The string is written into the message's own bundle, and setData attaches that bundle again.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putString("KEY_WRITE_CARD_SCRIPT_FILE_PARAM", scriptFile);
        msg.what = 35;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
