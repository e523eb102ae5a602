/*
 * Sends what code 0x27, the same code as FlushBalanceCommand, but attaches no balance list, and
 * keeps nothing from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

/**
 * 重置余额数据
 */
public class FlushBalanceEmptyCommand extends Request {

    public FlushBalanceEmptyCommand() {
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x27;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
