/*
 * Sends a parameterless what 10 request and stores the int from KEY_GET_SPORT_GOALS_RESULT for
 * getSportGoals.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SportGoalsRequest extends Request {

    public int sportGoals;

    public int getSportGoals() {
        return sportGoals;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 10;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // getInt gives 0 when the key is absent, so a missing value reads as a goal of 0.
        int stepGoal = bundle.getInt("KEY_GET_SPORT_GOALS_RESULT");
        this.sportGoals = stepGoal;
    }
}
