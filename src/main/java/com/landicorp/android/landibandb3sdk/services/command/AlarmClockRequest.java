/*
 * Asks the service for one alarm clock entry, chosen by index, and keeps the LDAlarmClockRecord
 * from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;

public class AlarmClockRequest extends Request {

    /**
     * Stays 0 unless setIndex is called; it is sent under KEY_GET_ALARM_PARAM_INDEX.
     */
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    private LDAlarmClockRecord record;

    public LDAlarmClockRecord getRecord() {
        return record;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putInt("KEY_GET_ALARM_PARAM_INDEX", index);
        msg.what = 0x1B;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        // A null reply returns early and leaves record unchanged.
        if (reply == null) {
            return;
        }
        Bundle bundle = reply.getData();
        // The class loader lets the Bundle find LDAlarmClockRecord when it unparcels the reply; a
        // missing key yields null.
        bundle.setClassLoader(LDAlarmClockRecord.class.getClassLoader());
        record = bundle.getParcelable("KEY_GET_ALARM_RESULT");
    }
}
