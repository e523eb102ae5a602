/*
 * Sends raw card-script bytes as a code-37 request and ignores the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class WriteCardScriptData extends Request
{
    /**
     * Public and also settable. The bytes go out unchanged, or as null if never set.
     */
    public byte[] scriptData;

    public void setScriptData(byte[] scriptData){this.scriptData = scriptData;}

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * The array is stored by reference in the message's own bundle, so changes made before sending
     * are still seen.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putByteArray("KEY_WRITE_CARD_SCRIPT_DATA_PARAM", scriptData);
        msg.what = 37;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
