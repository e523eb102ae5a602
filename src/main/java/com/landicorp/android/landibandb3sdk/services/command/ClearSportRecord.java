/*
 * Sends a code-17 request to clear sport records, with one integer parameter. Nothing is read back
 * from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class ClearSportRecord extends Request
{
    /**
     * Sent as 0 when setParam is never called.
     */
    private int param;

    public ClearSportRecord(){}

    public void setParam(int param){this.param = param;}

    //请求
    @Override
    public boolean canSend(){return true;}

    /**
     * The parameter is written into the message's own bundle, and setData attaches that same
     * bundle again.
     */
    @Override
    public Message toMessage(){
        Message msg = android.os.Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putInt("KEY_CLEAR_SPORT_RECORD_PARAM", param);
        msg.setData(bundle);
        msg.what = 17;
        msg.setTarget(null);
        return msg;
    }

    /**
     * The reply has no fields this request reads.
     */
    @Override
    public void readResult(Message msg){

    }
}
