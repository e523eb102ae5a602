/*
 * Requests with what 0x51 and no data, then unparcels a list of LDHeartRateRecord from
 * KEY_GET_HEART_RATE_RECORDS for getHeartRateRecords.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;

import java.util.List;

public class HeartRateRecordsRequest extends Request {
    private List heartRateRecords;

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = new Message();
        msg.what = 0x51;
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // The class loader is set first so the list's LDHeartRateRecord items can be unparcelled;
        // a missing key leaves the list null.
        bundle.setClassLoader(LDHeartRateRecord.class.getClassLoader());
        heartRateRecords = bundle.getParcelableArrayList("KEY_GET_HEART_RATE_RECORDS");
    }

    public List getHeartRateRecords() {
        return heartRateRecords;
    }
}
