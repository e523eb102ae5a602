/*
 * Sends a code-70 status request with no payload and reads nothing from the reply, so callers get
 * no status value from this object.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class QueryStatus extends Request
{
    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 70;
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
