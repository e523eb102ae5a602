/*
 * Requests the sport record at a given index with what 0x10, and unparcels the returned
 * LDSportRecord from KEY_GET_HISTORY_SPORT_RECORD_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;

public class HistorySportRecordRequest extends Request {

    /**
     * Stays 0 unless setIndex is called; it is sent under KEY_GET_HISTORY_SPORT_RECORD_PARAM.
     */
    private int index;

    private LDSportRecord historySportRecord;

    public LDSportRecord getHistorySportRecord() {
        return historySportRecord;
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
        bundle.putInt("KEY_GET_HISTORY_SPORT_RECORD_PARAM", index);
        msg.setData(bundle);
        msg.what = 0x10;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // The class loader must be set before getParcelable so that LDSportRecord can be found; a
        // missing key gives null.
        bundle.setClassLoader(LDSportRecord.class.getClassLoader());
        LDSportRecord record = bundle.getParcelable("KEY_GET_HISTORY_SPORT_RECORD_RESULT");
        historySportRecord = record;
    }
}
