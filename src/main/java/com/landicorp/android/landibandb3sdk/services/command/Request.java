/*
 * Contract that ServiceClient.execute drives: canSend gates the send, toMessage builds it, and
 * readResult parses a non-null reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

public abstract class Request {

    public abstract boolean canSend();

    public abstract Message toMessage();

    public abstract void readResult(Message reply);
}
