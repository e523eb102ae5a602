/*
 * Sends a caller-supplied balance list under what code 0x27 as a parcelable list, and keeps
 * nothing from the reply. The list must be set before toMessage runs.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 重置余额数据
 */
public class FlushBalanceCommand extends Request {

    private List balanceList;

    public FlushBalanceCommand() {
    }

    public void setBalanceList(List balanceList) {
        this.balanceList = balanceList;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle params = msg.getData();
        //set params
        params.putParcelableArrayList("KEY_FLUSH_BALANCE_PARAM", (ArrayList) balanceList);
        msg.what = 0x27;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
