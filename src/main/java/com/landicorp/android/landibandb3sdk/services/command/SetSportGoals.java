/*
 * Sends one integer sport goal as a code-9 request and ignores the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SetSportGoals extends Request{

    /**
     * Public and also settable. It is sent as 0 when never set, and there is no range check.
     */
    public int goals;

    public void setGoals(int goals){this.goals = goals;}

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * The goal is written into the message's own bundle, and setData attaches that bundle again.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putInt("KEY_SET_SPORT_GOALS_PARAM",goals);
        msg.what = 9;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg)
    {

    }
}
