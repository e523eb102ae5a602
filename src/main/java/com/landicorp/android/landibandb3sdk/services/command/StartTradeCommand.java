/*
 * Packs four trade parameters (type, amount, date bytes and a force-online flag) into a message
 * with what code 0x35, then takes back a result code and candidate AID bytes. Every setter must be
 * called before toMessage, because the fields are read there, and unset ints go out as 0 and an
 * unset date as null. readResult builds a fresh stream of candidate AIDs per reply, and
 * getCandidateAids returns it.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 开始交易
 */
public class StartTradeCommand extends Request {

    private int resultCode;
    private int tradeType;
    /**
     * An int, so any amount sent is limited to the int range, up to 2147483647.
     */
    private int amount;
    /**
     * Sent by reference, and null when setDate is never called.
     */
    private byte[] date;
    /**
     * An int flag rather than a boolean, sent as is under the force-online key.
     */
    private int forceOnline;

    /**
     * Null before a reply, then a new stream for each reply.
     */
    private ByteArrayOutputStream candidateAids;

    public StartTradeCommand() {
    }

    public int getResultCode() {
        return resultCode;
    }

    /* ********************* 参数 ********************* */

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDate(byte[] date) {
        this.date = date;
    }

    public void setForceOnline(int forceOnline) {
        this.forceOnline = forceOnline;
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
        params.putInt("KEY_EMV_START_TRADE_PARAM_TRADE_TYPE", tradeType);
        params.putInt("KEY_EMV_START_TRADE_PARAM_AMOUNT", amount);
        params.putByteArray("KEY_EMV_START_TRADE_PARAM_DATE", date);
        params.putInt("KEY_EMV_START_TRADE_PARAM_FORCEONLINE", forceOnline);
        msg.what = 0x35;
        msg.setTarget(null);
        msg.setData(params);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        this.resultCode = data.getInt("KEY_EMV_START_TRADE_RESULT_CODE");
        // Null when absent, in which case the write below is skipped.
        byte[] CandidateAids = data.getByteArray("KEY_EMV_START_TRADE_RESULT_CANDIDATE_AIDS");

        // Built before the null check, so a reply with no AIDs gives an empty stream rather than
        // null.
        candidateAids = new ByteArrayOutputStream();
        try {
            if (CandidateAids != null) {
                candidateAids.write(CandidateAids);
            }
        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so this catch is required, and
            // getCandidateAids returns null on that path.
            candidateAids = null;
        }
    }
}
