/*
 * Request that sends a message with only its code set. When a reply arrives, it keeps the value
 * stored under its key in the reply's data for getValue to return.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.os.Message;

import com.landicorp.android.landibandb3sdk.services.command.Request;

public class MessageValueReader extends Request {
    int code;
    String key;
     Object value;
    public MessageValueReader(int code,String key) {
        this.code = code;
        this.key = key;
    }

    public  Object getValue(){
        return value;
    }
    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message ss = Message.obtain();
        ss.what = code;
        ss.setTarget(null);
        return ss;
    }

    @Override
    public void readResult(Message message) {
        // A null reply leaves the value as it was, which is null if no reply has been read yet.
        if(message!=null)
          value = message.getData().get(key);
    }
}
