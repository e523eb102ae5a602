package com.landicorp.android.landibandb3sdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS broadcasts and hands the sender and the joined message body to the
 * callback, so the service can remind the band.
 */
public class LDSMSReceiver extends BroadcastReceiver {

    public interface SmsCallback {
        void onSmsReceived(String senderPhone, String messageBody);
    }

    private SmsCallback callback;

    public void setCallback(SmsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (callback == null || messages == null || messages.length == 0) return;
        StringBuilder body = new StringBuilder();
        for (SmsMessage m : messages) body.append(m.getMessageBody());
        callback.onSmsReceived(messages[0].getOriginatingAddress(), body.toString());
    }
}
