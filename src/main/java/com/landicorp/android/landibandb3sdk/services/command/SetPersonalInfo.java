/*
 * Sends an LDPersonalInfo object as a Parcelable in a code-28 request. Nothing is read from the
 * reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;

public class SetPersonalInfo extends Request{
    /**
     * Null until setPersonalInfo is called. The receiver needs the LDPersonalInfo class to
     * unparcel it.
     */
    private LDPersonalInfo personalInfo;

    public void setPersonalInfo(LDPersonalInfo personalInfo){this.personalInfo = personalInfo;}

    @Override
    public boolean canSend() {
        return true;
    }

    /**
     * putParcelable keeps a reference to the object until the message is parcelled, so changes
     * made before sending still apply.
     */
    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putParcelable("KEY_SET_PERSONAL_INFO_PARAM", personalInfo);
        msg.what = 28;
        msg.setTarget(null);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void readResult(Message msg) {

    }
}
