/*
 * Request that sends a message carrying its code and one value under its key in a Bundle. It
 * ignores any reply.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.services.command.Request;

public class MessageValueWriter extends Request {
    int code;
    String key;
    Object value;
    public MessageValueWriter(int code,String key) {
        this.code = code;
        this.key = key;
    }

    /**
     * The value is read only when toMessage runs, so it must be set before sending.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message ss = Message.obtain();
        ss.what = code;
        Bundle data = new Bundle();
        // Only eight value types are packed: String, byte[], Integer, Double, Byte, Long, int[]
        // and String[]. Any other type, or null, falls through every branch. For example, a Float
        // or Boolean yields an empty bundle that is still attached to the message.
        if(value instanceof String)
            data.putString(key,(String)value);
        else if(value instanceof byte[])
            data.putByteArray(key,(byte[])value);
        else if(value instanceof Integer)
            data.putInt(key,(Integer)value);
        else if(value instanceof Double)
            data.putDouble(key,(Double) value);
        else if(value instanceof Byte)
            data.putByte(key,(Byte) value);
        else if(value instanceof Long)
            data.putLong(key,(Long) value);
        else if(value instanceof int[])
            data.putIntArray(key,(int[]) value);
        else if(value instanceof String[])
            data.putStringArray(key,(String[]) value);
        ss.setData(data);
        return ss;
    }

    @Override
    public void readResult(Message message) {
    }
}
