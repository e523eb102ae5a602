/*
 * Turns telephony call-state events into band reminders sent through LDDeviceOperatorServices. A
 * ringing event looks up the caller's contact name and sends it on a CallerNameThread. If the
 * phone then goes off-hook the listener reports state 1, and if it returns to idle while still
 * marked ringing it reports 3, each on a CallStateThread. The ringing flag, the last state and the
 * last event time carry across calls and are updated after every event.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class IncomingCallListener extends PhoneStateListener {
    /**
     * Time and state of the previous event; they are written at the end of every
     * onCallStateChanged call and read by the idle check.
     */
    private long lastEventTime;
    /**
     * True from a RINGING event until the next OFFHOOK or IDLE event clears it, so each ring
     * yields at most one state report.
     */
    private boolean ringing = false;
    /**
     * Written on RINGING before the thread starts, and read by CallerNameThread when it runs.
     */
    String lastCallerName;
    LDDeviceOperatorServices service;
    private int lastCallState;
    private Context context;
    public IncomingCallListener(LDDeviceOperatorServices service){
        super();
        this.service = service;
        // The application context is kept for the contact lookups and permission checks.
        this.context = service.getApplicationContext();
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        long cur = System.currentTimeMillis();
        switch (state){
            case TelephonyManager.CALL_STATE_IDLE:
                // ignore an idle state that follows a non-idle state within 2 seconds, unless still ringing
                if(cur - lastEventTime < 2000 && lastCallState != 0 && !ringing){
                    break;
                }
                if(ringing){
                    ringing = false;
                    reportCallState(3);
                    break;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook with no ring before it sends nothing.
                if(ringing){
                    ringing = false;
                    reportCallState(1);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                ringing = true;
                if(incomingNumber == null){
                    incomingNumber = "";
                }
                lastCallerName = lookupContactName(context, incomingNumber);
                reportCallerName();
                break;
        }
        lastCallState = state;
        lastEventTime = cur;
    }

    /**
     * Returns the display name of the first contact whose stored number matches, or else the
     * number itself; on API 23 or later without READ_CONTACTS it skips the query and returns the
     * number. Every phone row is scanned, so lookup time grows with the number of contacts.
     */
    private String lookupContactName(Context context, String incomingNumber) {

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER};
        if(incomingNumber == null){
            return "";
        }

        if (Build.VERSION.SDK_INT >= 23) {
            int readContact = context.getPackageManager().checkPermission("android.permission.READ_CONTACTS", context.getPackageName());
            if (readContact != PackageManager.PERMISSION_GRANTED) {
                return incomingNumber;
            }
        }

        try {
            // The query has no selection, so all phone rows come back and the matching happens in
            // the loop below.
            Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,projection, null,null,null);
            if(c!=null){
                for(int i =0; i < c.getCount(); i++){
                    c.moveToPosition(i);
                    int displayNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int phoneNumberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String name = c.getString(displayNameIndex);
                    String fromQueryResult = c.getString(phoneNumberIndex);
                    if(!TextUtils.isEmpty(fromQueryResult)){
                        // Non-digits are removed only from the stored number, so "+86 138-0000"
                        // becomes "861380000". The match is a phone number comparison with the
                        // incoming number.
                        String phone = fromQueryResult.replaceAll("[^0-9]", "");
                        // A stored number made only of non-digits is reduced to "" and is skipped.
                        if(!TextUtils.isEmpty(phone) && PhoneNumberUtils.compare(incomingNumber, fromQueryResult)){
                            incomingNumber = name;
                            c.close();
                            return incomingNumber;
                        }
                    }
                }
                c.close();
            }

        }
        catch (Exception e){
            // Any query failure falls through and returns the unchanged number.
            e.printStackTrace();
        }


        return incomingNumber;
    }

    private void reportCallerName(){
        CallerNameThread thread = new CallerNameThread(this);
        thread.start();
    }

    // 1: answered after ringing, 3: idle after ringing (missed)
    private void reportCallState(int state){
        int mutantState;
        switch (state){
            case 1:
                mutantState = 1;
                break;
            case 2:
                mutantState = 2;
                break;
            case 3:
                mutantState = 3;
                break;
            default:
                mutantState = 0;
                break;
        }
        CallStateThread thread = new CallStateThread(this,(byte) mutantState);
        thread.start();
    }
}
