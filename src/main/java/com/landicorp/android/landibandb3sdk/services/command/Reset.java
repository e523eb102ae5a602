/*
 * Sends a code-2 reset request with no payload. No target handler is set and nothing is read from
 * the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class Reset extends Request
{
    public Reset(){}

    @Override
    public boolean canSend(){return true;}

    @Override
    public Message toMessage(){
        Message msg = android.os.Message.obtain();
        msg.what = 2;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message msg){

    }
}
