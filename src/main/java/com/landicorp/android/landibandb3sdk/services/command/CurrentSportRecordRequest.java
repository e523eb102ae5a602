/*
 * Requests with what 0x0E and no parameters, then unparcels an LDSportRecord from
 * KEY_GET_CURRENT_SPORT_RECORD_RESULT for getCurrentSportRecord.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;

public class CurrentSportRecordRequest extends Request {

    private LDSportRecord currentSportRecord;

    public LDSportRecord getCurrentSportRecord() {
        return currentSportRecord;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x0E;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // Set before getParcelable so the Bundle can find the LDSportRecord class when it
        // unparcels the reply; a missing key yields null.
        bundle.setClassLoader(LDSportRecord.class.getClassLoader());
        currentSportRecord = bundle.getParcelable("KEY_GET_CURRENT_SPORT_RECORD_RESULT");
    }
}
