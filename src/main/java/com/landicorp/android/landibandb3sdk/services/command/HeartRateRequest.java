/*
 * Queries the service with a parameterless what 0x44 message and stores the int from
 * KEY_GET_HEART_RATE_RESULT.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class HeartRateRequest extends Request {
    private int heartRate;

    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x44;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // Reads 0 when the reply lacks the key, since getInt defaults to 0.
        heartRate = bundle.getInt("KEY_GET_HEART_RATE_RESULT");
    }
}
