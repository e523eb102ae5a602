/*
 * Sends a code-33 request with no payload and no target handler, and reads nothing back from the
 * reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class Synchronize extends Request
{
    public Synchronize(){};

    @Override
    public boolean canSend(){return true;}

    @Override
    public Message toMessage(){
        Message msg = android.os.Message.obtain();
        msg.what = 33;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message msg){

    }
}
