/*
 * Receives the service's reply on a worker looper, copies it into reply and wakes the thread
 * waiting on lock in MessageSender.sendSync.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * handler for callback from service;
 * 用于异步等待service的服务结果;
 */
class ReplyHandler extends Handler {
    final MessageSender owner;

    Message reply;

    Object lock = new Object();

    ReplyHandler(MessageSender owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        synchronized (lock) {
            // A copy is kept because the looper recycles the delivered Message once handleMessage
            // returns, while the waiting thread reads it later.
            reply = Message.obtain();
            reply.copyFrom(message);
            lock.notify();
        }
    }
}
