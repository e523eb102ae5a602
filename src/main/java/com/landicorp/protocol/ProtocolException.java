/*
 * A checked exception for protocol errors, with an optional detail message and an int code that
 * can be set.
 */
package com.landicorp.protocol;

public class ProtocolException extends Exception {
    private int code;

    public void setCode(int code) {
        this.code = code;
    }

    public ProtocolException()
    {

    }

    public ProtocolException(String detailMessage) {
        super(detailMessage);
    }
}
