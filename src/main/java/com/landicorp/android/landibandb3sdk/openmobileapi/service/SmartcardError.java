package com.landicorp.android.landibandb3sdk.openmobileapi.service;

import java.io.IOException;

/**
 * The error out-parameter of the SE service's calls: set with a message, then thrown by the
 * caller as an IOException.
 */
public class SmartcardError {
    private String message;

    public void set(String message) {
        this.message = message;
    }

    public boolean isSet() {
        return message != null;
    }

    public void throwException() throws IOException {
        throw new IOException(message);
    }
}
