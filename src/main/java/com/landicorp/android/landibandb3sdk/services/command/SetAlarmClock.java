/*
 * Writes one alarm record and its slot index into a code-26 request. Nothing is read back.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;

public class SetAlarmClock extends Request{

    /**
     * Slot 0 is used when setIndex is never called.
     */
    private int index = 0;
    /**
     * Sent as a Parcelable, so the receiving side must be able to load the LDAlarmClockRecord
     * class.
     */
    private LDAlarmClockRecord record;

    public void setIndex(int index){this.index = index;}

    public void setRecord(LDAlarmClockRecord record){this.record = record;}

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * The index and record share one bundle. A null record is stored as null rather than left out.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putInt("KEY_SET_ALARM_PARAM_INDEX",index);
        bundle.putParcelable("KEY_SET_ALARM_PARAM_RECORD", record);
        msg.what = 26;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
