/*
 * Carries a chosen AID index to the other side under what code 0x36, then takes back a result code
 * and a byte array of candidate AIDs. setAidIndex must be called before toMessage, because
 * toMessage reads the field at that moment. After readResult, getCandidateAids holds a fresh
 * stream per reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 继续交易
 */
public class ContinueTradeCommand extends Request {

    private int resultCode;
    /**
     * Left at 0 unless setAidIndex is called before toMessage, and 0 is then sent as the index.
     */
    private int aidIndex;
    /**
     * Stays null until readResult runs, and is replaced by a new stream on every reply.
     */
    private ByteArrayOutputStream candidateAids;

    public ContinueTradeCommand() {
    }

    public int getResultCode() {
        return resultCode;
    }

    /* ********************* 参数 ********************* */

    public void setAidIndex(int aidIndex) {
        this.aidIndex = aidIndex;
    }

    /* ********************* 参数返回 ********************* */

    public ByteArrayOutputStream getCandidateAids() {
        return candidateAids;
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
        params.putInt("KEY_EMV_CONTINUE_TRADE_PARAM_AID_INDEX", aidIndex);
        msg.what = 0x36;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        this.resultCode = data.getInt("KEY_EMV_CONTINUE_TRADE_RESULT_CODE");
        // A missing key gives null; the write is then skipped, leaving an empty stream.
        byte[] CandidateAids = data.getByteArray("KEY_EMV_CONTINUE_TRADE_RESULT_CANDIDATE_AIDS");

        // A new stream per reply means bytes from an earlier reply never carry over.
        candidateAids = new ByteArrayOutputStream();
        try {
            if (CandidateAids != null) {
                candidateAids.write(CandidateAids);
            }
        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so this catch is needed to compile,
            // and on that path getCandidateAids returns null rather than a partial stream.
            candidateAids = null;
        }
    }
}
