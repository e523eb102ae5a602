/*
 * Sends an address to the service in a fresh Bundle under KEY_ADDRESS with what 1, and ignores
 * whatever comes back.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

public class ConnectAddressRequest extends Request{
    private String address;

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean canSend() {
        return true;
    }

    public Message toMessage() {
        Message msg = Message.obtain(null, 1);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ADDRESS", this.address);
        msg.setData(bundle);
        return msg;
    }

    /**
     * Empty: execute still waits for a reply, but nothing is read from it.
     */
    public void readResult(Message reply) {

    }
}
