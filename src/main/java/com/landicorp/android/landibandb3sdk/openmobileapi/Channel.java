package com.landicorp.android.landibandb3sdk.openmobileapi;

import com.landicorp.android.landibandb3sdk.openmobileapi.service.SessionBinder;
import com.landicorp.android.landibandb3sdk.openmobileapi.service.SmartcardError;

import java.io.IOException;

/**
 * A channel to a selected applet (number 0 is the basic channel); commands sent on it carry the
 * channel number in their class byte.
 */
public class Channel {
    private final Session session;
    private final SessionBinder binder;
    private final int number;
    private final byte[] selectResponse;
    private boolean closed;

    Channel(Session session, SessionBinder binder, int number, byte[] selectResponse) {
        this.session = session;
        this.binder = binder;
        this.number = number;
        this.selectResponse = selectResponse;
        binder.track(this);
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (closed) throw new IllegalStateException("channel is closed");
        SmartcardError error = new SmartcardError();
        byte[] response = binder.transmit(number, command, error);
        if (error.isSet()) error.throwException();
        return response;
    }

    public byte[] getSelectResponse() {
        return selectResponse;
    }

    public Session getSession() {
        return session;
    }

    public boolean isBasicChannel() {
        return number == 0;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (closed) return;
        closed = true;
        if (number != 0) binder.closeChannel(number, new SmartcardError());
    }
}
