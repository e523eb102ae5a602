/*
 * Sends a code-128 restore request that carries an array of integer type selectors, and ignores
 * the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class RestoreFactory extends Request
{
    /**
     * Null until setTypes is called, and then sent as null.
     */
    private int[] types;

    public void setTypes(int[] types){this.types = types;}

    /**
     * No setData call is needed, because getData returns the message's own bundle and the array
     * written here goes with the message.
     */
    @Override
    public Message toMessage(){
        Message msg = Message.obtain();
        msg.what = 128;
        Bundle bundle = msg.getData();
        bundle.putIntArray("KEY_RESTORE_FACTORY_TYPES", types);
        return msg;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public void readResult(Message msg) {

    }
}
