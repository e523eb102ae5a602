/*
 * Requests with what 0x1D and no data, then unparcels an LDPersonalInfo from
 * KEY_GET_PERSONAL_INFO_RESULT for getPersonalInfo.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;

public class PersonalInfoRequest extends Request {
    private LDPersonalInfo personalInfo;

    public LDPersonalInfo getPersonalInfo() {
        return personalInfo;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 0x1D;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // Needed so the Bundle can resolve LDPersonalInfo when it unparcels; a missing key gives
        // null.
        bundle.setClassLoader(LDPersonalInfo.class.getClassLoader());
        personalInfo = bundle.getParcelable("KEY_GET_PERSONAL_INFO_RESULT");
    }
}
