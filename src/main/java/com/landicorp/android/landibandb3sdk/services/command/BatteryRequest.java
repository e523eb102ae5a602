/*
 * Queries the service with what 3 and no data, storing the int the reply holds under KEY_BATTERY.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class BatteryRequest extends Request {

    private int battery;

    public int getBattery(){
        return battery;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message message = Message.obtain();
        message.what = 3;
        message.setTarget(null);
        return message;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // getInt yields 0 when the key is absent, so a reply without it reads the same as a
        // reading of 0.
        battery = bundle.getInt("KEY_BATTERY");
    }
}
