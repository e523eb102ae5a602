/*
 * Sends the name of a boot-logo file as a string in a code-34 request and ignores the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class WriteBootLogoFile extends Request
{
    /**
     * Public and also settable. It is sent as null if never set, and the file is not opened or
     * checked here.
     */
    public String logoFile;

    public void setLogoFile(String logoFile){this.logoFile = logoFile;}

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
        bundle.putString("KEY_WRITE_BOOT_LOGO_FILE_PARAM", logoFile);
        msg.what = 34;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
