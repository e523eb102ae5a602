/*
 * Sends one call-state byte through the owner listener's service with sendCallRemindStatus, on its
 * own thread rather than the caller's.
 */
package com.landicorp.android.landibandb3sdk.services;

class CallStateThread extends Thread {
    final byte state;
    final IncomingCallListener owner;
    CallStateThread(IncomingCallListener listener, byte state){
        this.owner = listener;
        this.state = state;
    }
    @Override
    public void run() {
        super.run();
        owner.service.sendCallRemindStatus(state);
    }
}
