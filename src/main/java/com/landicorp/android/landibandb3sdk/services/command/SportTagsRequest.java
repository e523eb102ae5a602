/*
 * Sends a parameterless what 13 request and stores the byte array from KEY_GET_SPORT_TAGS_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SportTagsRequest extends Request {
    /**
     * Public and returned as it stands by getSportTags; null before a reply is read, or when the
     * key is missing.
     */
    public byte[] sportTags;

    public byte[] getSportTags() {
        return sportTags;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 13;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        byte[] tags = bundle.getByteArray("KEY_GET_SPORT_TAGS_RESULT");
        this.sportTags = tags;
    }
}
