/*
 * Requests with what 0x13 and no parameters, then unparcels an LDSleepRecord from
 * KEY_GET_CURRENT_SLEEP_RECORD_RESULT for getCurrentSleepRecord.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;

public class CurrentSleepRecordRequest extends Request {
    private LDSleepRecord currentSleepRecord;

    public LDSleepRecord getCurrentSleepRecord() {
        return currentSleepRecord;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x13;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // Set before getParcelable so the Bundle can find the LDSleepRecord class when it
        // unparcels the reply; the default loader may not know it.
        bundle.setClassLoader(LDSleepRecord.class.getClassLoader());
        currentSleepRecord = bundle.getParcelable("KEY_GET_CURRENT_SLEEP_RECORD_RESULT");
    }
}
