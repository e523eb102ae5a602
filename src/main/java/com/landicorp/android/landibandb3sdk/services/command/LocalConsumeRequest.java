/*
 * Fetches a list of LDConsumeRecord with a parameterless what 0x20 message and keeps it for
 * getLocalConsume.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDConsumeRecord;

import java.util.List;

public class LocalConsumeRequest extends Request {

    /**
     * Raw List whose elements are whatever Parcelables the reply carried.
     */
    private List localConsume;

    public List getLocalConsume() {
        return localConsume;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x20;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // Set so the Bundle can unparcel LDConsumeRecord items; a missing key leaves localConsume
        // null.
        bundle.setClassLoader(LDConsumeRecord.class.getClassLoader());
        localConsume = bundle.getParcelableArrayList("KEY_GET_LOCAL_CONSUME_RESULT");
    }
}
