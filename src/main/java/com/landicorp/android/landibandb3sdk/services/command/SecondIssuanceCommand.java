/*
 * Sends issue data bytes under what code 0x37, then takes back a result code and script data
 * bytes. setIssueData must be called before toMessage, since the field is read there. readResult
 * rebuilds the script stream on every reply, and getScriptData returns it.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 二次发卡
 */
public class SecondIssuanceCommand extends Request {

    private int resultCode;
    /**
     * Null until set, and a null is then put into the bundle unchanged.
     */
    private byte[] issueData;
    /**
     * Null before any reply, and a new stream after each one.
     */
    private ByteArrayOutputStream scriptData;

    public SecondIssuanceCommand() {
    }

    public int getResultCode() {
        return resultCode;
    }

    /* ********************* 参数 ********************* */

    public void setIssueData(byte[] issueData) {
        this.issueData = issueData;
    }

    /* ********************* 参数返回 ********************* */

    public ByteArrayOutputStream getScriptData() {
        return scriptData;
    }

    /* ********************* 基类方法 ********************* */

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        Bundle params = msg.getData();
        //set params
        params.putByteArray("KEY_EMV_SECOND_ISSUANCE_PARAM_ISSUE_DATA", issueData);
        msg.what = 0x37;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        this.resultCode = data.getInt("KEY_EMV_SECOND_ISSUANCE_RESULT_CODE");
        // The local variable holds the script data bytes from the reply, or null when the key is
        // absent.
        byte[] CandidateAids = data.getByteArray("KEY_EMV_SECOND_ISSUANCE_RESULT_SCRIPT_DATA");

        // Created before the write, so an empty stream is what a reply without script data yields.
        scriptData = new ByteArrayOutputStream();
        try {
            // A missing script array leaves scriptData empty; only IOException resets
            // scriptData to null.
            if (CandidateAids != null) {
                scriptData.write(CandidateAids);
            }
        } catch (IOException e) {
            // The catch is needed because OutputStream.write(byte[]) declares IOException.
            scriptData = null;
        }
    }
}
