/*
 * Requests the sleep record at a given index with what 0x14, and unparcels the returned
 * LDSleepRecord from KEY_GET_HISTORY_SLEEP_RECORD_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;

public class HistorySleepRecordRequest extends Request {

    /**
     * Stays 0 unless setIndex is called; it is sent under KEY_GET_HISTORY_SLEEP_RECORD_PARAM.
     */
    private int index;

    private LDSleepRecord historySleepRecord;

    public LDSleepRecord getHistorySleepRecord() {
        return historySleepRecord;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        // getData creates a bundle when the message has none, so the put lands in the message's
        // own data.
        Bundle bundle = msg.getData();
        bundle.putInt("KEY_GET_HISTORY_SLEEP_RECORD_PARAM", index);
        msg.setData(bundle);
        msg.what = 0x14;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // The class loader must be set before getParcelable so that LDSleepRecord can be found.
        bundle.setClassLoader(LDSleepRecord.class.getClassLoader());
        historySleepRecord = bundle.getParcelable("KEY_GET_HISTORY_SLEEP_RECORD_RESULT");
    }
}
