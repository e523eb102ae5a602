/*
 * Sends a Bluetooth speed byte and an auto flag as a code-62 request, and ignores the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class SetBtSpeed extends Request
{
    private byte speed;
    /**
     * Only setSpeedAuto changes this flag. setSpeed alone keeps whatever auto value was set
     * before.
     */
    private boolean auto = false;

    public void setSpeed(byte speed){this.speed = speed;}

    public void setSpeedAuto(byte speed, boolean auto){this.speed = speed;this.auto = auto;}

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        // Speed and flag are always sent together, so the receiver gets a flag even when only
        // setSpeed was used.
        bundle.putByte("KEY_SET_BT_SPEED_PARAM", speed);
        bundle.putBoolean("KEY_SET_BT_SPEED_AUTO_FLAG", auto);
        msg.what = 62;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
