/*
 * Single callback that PhoneStateReceiver invokes for every broadcast it receives.
 */
package com.landicorp.android.landibandb3sdk.services;

public interface CallStateListener {
    void onPhoneStateChanged();
}
