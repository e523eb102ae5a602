/*
 * Sends a parameterless what 0x48 request and reads an int from KEY_GET_CURRENT_CALORIE_RESULT for
 * getCurrentCalorie.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class CurrentCalorieRequest extends Request {
    private int currentCalorie;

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
        currentCalorie = reply.getData().getInt("KEY_GET_CURRENT_CALORIE_RESULT");
    }

    public int getCurrentCalorie() {
        return currentCalorie;
    }
}
