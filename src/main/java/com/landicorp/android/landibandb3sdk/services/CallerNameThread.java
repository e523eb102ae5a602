/*
 * Sends the owner listener's lastCallerName with sendCallRemind on a new thread; the name is read
 * when run starts, not when the thread is built.
 */
package com.landicorp.android.landibandb3sdk.services;

class CallerNameThread extends Thread{
    final IncomingCallListener owner;
    CallerNameThread(IncomingCallListener listener ){
        this.owner = listener;
    }
    @Override
    public void run() {
        super.run();
        owner.service.sendCallRemind(owner.lastCallerName);
    }
}
