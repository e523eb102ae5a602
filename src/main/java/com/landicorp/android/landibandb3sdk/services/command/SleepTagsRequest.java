/*
 * Sends a parameterless what 18 request and stores the byte array from KEY_GET_SLEEP_TAGS_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SleepTagsRequest extends Request {

    /**
     * Public and returned as it stands by getSleepTags; null before a reply is read, or when the
     * key is missing.
     */
    public byte[] sleepTags;

    public byte[] getSleepTags() {
        return sleepTags;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 18;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        byte[] tags = bundle.getByteArray("KEY_GET_SLEEP_TAGS_RESULT");
        this.sleepTags = tags;
    }
}
