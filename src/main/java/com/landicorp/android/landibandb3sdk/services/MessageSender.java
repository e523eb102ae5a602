package com.landicorp.android.landibandb3sdk.services;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Stack;

/**
 * Turns asynchronous Messenger calls into blocking ones; each instance owns a reply thread and is
 * reused through a shared pool.
 */
class MessageSender {
    private static Stack pool = new Stack();

    private ReplyHandler handler;

    private Messenger replyMessenger;

    private HandlerThread thread;

    private static int threadCount = 0;

    private MessageSender() {

    }

    private static MessageSender acquire() {
        MessageSender sender;
        // Threads are never stopped; the pool grows to the largest number of concurrent senders.
        synchronized (pool) {
            if(pool.isEmpty()) {
                sender = new MessageSender();
                // Thread names are numbered from threadCount, read and incremented under the pool
                // lock.
                sender.thread = new HandlerThread("SyncHandler-" + (threadCount++));
                sender.thread.start();
                sender.handler = new ReplyHandler(sender, sender.thread.getLooper());
                sender.replyMessenger = new Messenger(sender.handler);
            } else {
                sender = (MessageSender) pool.pop();
            }
        }
        return sender;
    }

    private void release() {
        synchronized (pool) {
            pool.push(this);
        }
    }

    /**
     * Each call borrows one sender for its whole exchange, so concurrent callers never share a
     * reply slot.
     */
    static Message sendSync(Messenger messenger, Message message) {
        MessageSender sendder = MessageSender.acquire();
        try {
            // A missing messenger or message yields a null result without sending anything.
            if(messenger == null || message == null) {
                sendder.handler.reply = null;
            } else {
                message.replyTo = sendder.replyMessenger;
                // The lock is held from before the send until wait releases it, so a fast reply
                // cannot notify before the sender starts waiting; the wait ends only once the reply
                // to this send is in, never on an earlier exchange's reply.
                synchronized (sendder.handler.lock) {
                    sendder.handler.reply = null;
                    messenger.send(message);
                    while (sendder.handler.reply == null) {
                        sendder.handler.lock.wait();
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupts and remote failures both give a null result.
            sendder.handler.reply = null;
            // A reply may still arrive, so this sender is retired instead of returned to the pool.
            sendder.thread.quit();
            return null;
        } catch (RemoteException ex) {
            sendder.handler.reply = null;
        }
        Message result = sendder.handler.reply;
        // The result is read before release, since the next borrower overwrites the reply.
        sendder.release();
        return result;
    }
}
