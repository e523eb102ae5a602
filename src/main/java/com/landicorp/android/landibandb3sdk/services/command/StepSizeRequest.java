/*
 * Requests with what 15 and no data, then unparcels an LDStepSize from KEY_GET_STEP_SIZE_RESULT
 * for getStepSize.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDStepSize;

public class StepSizeRequest extends Request {

    public LDStepSize stepSize;

    public LDStepSize getStepSize() {
        return stepSize;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 15;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message reply) {
        Bundle bundle = reply.getData();
        // Set before getParcelable so the Bundle can find LDStepSize when unparcelling; a missing
        // key yields null.
        bundle.setClassLoader(LDStepSize.class.getClassLoader());
        stepSize = bundle.getParcelable("KEY_GET_STEP_SIZE_RESULT");
    }
}
