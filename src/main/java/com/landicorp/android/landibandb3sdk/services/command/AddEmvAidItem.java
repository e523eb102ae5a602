/*
 * Builds a code-52 request that carries an AID and a part-select integer, then stores the integer
 * result code from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class AddEmvAidItem extends Request {
    private byte[] aid;
    private int partSelect;
    /**
     * Holds the value from the last reply that was read. It starts at 0.
     */
    private int resultCode;

    public AddEmvAidItem() {
    }

    /**
     * No range check is made here; the value is written to the message unchanged.
     */
    public void setPartSelect(int partSelect) {
        this.partSelect = partSelect;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putByteArray("KEY_EMV_ADD_AID_ITEM_PARAM_AID", this.aid);
        data.putInt("KEY_EMV_ADD_AID_ITEM_PARAM_PART_SELECT", this.partSelect);
        msg.what = 52;
        msg.setTarget(null);
        msg.setData(data);
        return msg;
    }

    /**
     * A null reply returns early and leaves resultCode as it was, which is 0 if no reply was ever
     * read. A reply without the key also gives 0.
     */
    @Override
    public void readResult(Message msg) {
        if (msg == null) {
            return;
        }
        Bundle data = msg.getData();
        this.resultCode = data.getInt("KEY_EMV_ADD_AID_ITEM_RESULT_CODE");
    }
}
