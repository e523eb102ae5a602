/*
 * Asks for real-time heart rate to stop with a code-80 message that has no payload, and keeps the
 * boolean outcome from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public class StopRealtimeHeartRate extends Request
{
    /**
     * Package-private, so other classes in this package can read it directly as well as through
     * getStopped.
     */
    boolean stopped;

    public StopRealtimeHeartRate()
    {

    }

    @Override
    public boolean canSend(){return true;}

    @Override
    public Message toMessage(){
        Message msg = android.os.Message.obtain();
        msg.what = 80;
        return msg;
    }

    /**
     * A null reply or a null bundle leaves stopped unchanged. A missing key reads as false.
     */
    @Override
    public void readResult(Message msg){
        if(msg != null && msg.getData() != null) {
            stopped = msg.getData().getBoolean("KEY_STOP_REALTIME_HEARTRATE");
        }
    }

    public boolean getStopped(){return stopped;}
}
