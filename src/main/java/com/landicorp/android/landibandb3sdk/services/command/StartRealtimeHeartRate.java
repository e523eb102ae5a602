/*
 * Asks for real-time heart rate to start with a code-73 message that has no payload, and keeps the
 * boolean outcome from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class StartRealtimeHeartRate extends Request
{
    /**
     * Stays false until a reply that carries the key is read.
     */
    private boolean started = false;

    public StartRealtimeHeartRate(){}

    @Override
    public boolean canSend(){return true;}

    @Override
    public Message toMessage(){
        Message msg = android.os.Message.obtain();
        msg.what = 73;
        return msg;
    }

    /**
     * A null reply or a null bundle leaves started unchanged. A missing key reads as false.
     */
    @Override
    public void readResult(Message msg){
        if(msg != null && msg.getData() != null) {
            started = msg.getData().getBoolean("KEY_START_REALTIME_HEARTRATE");
        }
    }

    public boolean getStarted(){return started;}
}
