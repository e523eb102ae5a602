package com.landicorp.android.landibandb3sdk.openmobileapi;

import com.landicorp.android.landibandb3sdk.openmobileapi.service.SessionBinder;
import com.landicorp.android.landibandb3sdk.openmobileapi.service.SmartcardError;

import java.io.IOException;

/**
 * A session on the reader: opens the basic channel or logical channels to applets by AID.
 */
public class Session {
    private final SessionBinder binder;
    private final Reader reader;

    Session(SessionBinder binder, Reader reader) {
        this.binder = binder;
        this.reader = reader;
    }

    public Reader getReader() {
        return reader;
    }

    public Channel openBasicChannel(byte[] aid) throws IOException {
        return openChannel(false, aid);
    }

    public Channel openLogicalChannel(byte[] aid) throws IOException {
        return openChannel(true, aid);
    }

    private Channel openChannel(boolean logical, byte[] aid) throws IOException {
        if (isClosed()) throw new IllegalStateException("session is closed");
        SmartcardError error = new SmartcardError();
        int number = logical ? binder.openLogicalChannel(error) : 0;
        if (error.isSet()) error.throwException();
        byte[] selectResponse = aid == null ? null : binder.select(number, aid, error);
        if (error.isSet()) {
            if (logical) binder.closeChannel(number, new SmartcardError());
            error.throwException();
        }
        return new Channel(this, binder, number, selectResponse);
    }

    public void close() {
        binder.close();
    }

    public boolean isClosed() {
        return binder.isClosed();
    }

    public void closeChannels() {
        binder.closeChannels();
    }
}
