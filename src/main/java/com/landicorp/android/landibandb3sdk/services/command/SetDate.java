/*
 * Sends a Date as a Serializable in a code-7 request. Nothing is read from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.util.Date;

public class SetDate extends Request{
    public SetDate(){}
    /**
     * Public, and null unless setDate or direct assignment gives it a value.
     */
    public Date date;
    //请求
    public void setDate(Date date){this.date = date;}
    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        // java.util.Date is Serializable, so it can be put into the bundle as it is.
        bundle.putSerializable("KEY_SET_DATE_PARAM",date);
        msg.what = 7;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }
    //结果
    @Override
    public void readResult(Message msg) {

    }
}
