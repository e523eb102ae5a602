/*
 * Sends a parameterless what 0x48 request and reads an int from KEY_GET_CURRENT_DISTANCE_RESULT
 * for getCurrentDistance.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class CurrentDistanceRequest extends Request {
    private int currentDistance;

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x48;
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        // Reads 0 when the key is missing, since getInt defaults to 0.
        currentDistance = reply.getData().getInt("KEY_GET_CURRENT_DISTANCE_RESULT");
    }

    public int getCurrentDistance() {
        return currentDistance;
    }
}
