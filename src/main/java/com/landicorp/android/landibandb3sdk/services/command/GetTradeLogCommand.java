/*
 * Sends a parameterless request with what code 0x2F and takes back a result code and card log
 * bytes. readResult copies the bytes into a new stream that getCardLogs returns.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 取交易日志
 */
public class GetTradeLogCommand extends Request {

    private ByteArrayOutputStream cardLogs;
    private int resultCode;

    public ByteArrayOutputStream getCardLogs() {
        return cardLogs;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public Message toMessage() {
        Message msg = Message.obtain();
        // No bundle is set, so the request carries only its what code.
        msg.what = 0x2F;
        msg.setTarget(null);
        return msg;
    }

    @Override
    public void readResult(Message msg) {
        Bundle data = msg.getData();
        byte[] cardLogs = data.getByteArray("KEY_EMV_GET_TRADE_LOG_RESULT_CARD_LOGS");
        this.resultCode = data.getInt("KEY_EMV_GET_TRADE_LOG_RESULT_CODE");
        // A new stream per reply keeps logs from earlier replies out of the result.
        this.cardLogs = new ByteArrayOutputStream();
        try {
            this.cardLogs.write(cardLogs);
        } catch (IOException e) {
            // Required because OutputStream.write(byte[]) declares IOException, and getCardLogs
            // returns null afterwards.
            this.cardLogs = null;
        }
    }
}
