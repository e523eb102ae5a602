/*
 * Asks for heart-rate records to be cleared with a code-82 message that has no payload, and keeps
 * the reply's boolean outcome.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class ClearHeartRateRecords extends Request
{
    private boolean cleared;

    public ClearHeartRateRecords(){}

    @Override
    public boolean canSend(){return true;}

    @Override
    public Message toMessage(){
        Message msg = android.os.Message.obtain();
        msg.what = 82;
        return msg;
    }

    /**
     * An absent key reads as false, and getCleared also returns false before any reply arrives.
     */
    @Override
    public void readResult(Message msg){
        cleared = msg.getData().getBoolean("KEY_CLEAR_HEART_RATE_RECORDS");
    }

    public boolean getCleared(){return cleared;}
}
