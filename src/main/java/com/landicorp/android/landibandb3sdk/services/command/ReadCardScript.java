/*
 * Sends a code-38 request with no payload and unpacks the reply's card-script object from its
 * bundle.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;

public class ReadCardScript extends Request{
    public ReadCardScript(){}
    /**
     * Public as well as reachable through the getter. It is null until a reply is read, or when
     * the reply has no such key.
     */
    public LDCardScriptFile scriptFile;
    public LDCardScriptFile getScriptFile(){return scriptFile;}
    //请求
    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        msg.what = 38;
        msg.setTarget(null);
        return msg;
    }
    //结果
    @Override
    public void readResult(Message msg) {
        Bundle bundle = msg.getData();
        // The class loader must be set before getParcelable, because the bundle needs it to build
        // LDCardScriptFile objects when unparceling.
        bundle.setClassLoader(LDCardScriptFile.class.getClassLoader());
        scriptFile = (LDCardScriptFile) bundle.getParcelable("KEY_READ_CARD_SCRIPT_RESULT");
    }
}
