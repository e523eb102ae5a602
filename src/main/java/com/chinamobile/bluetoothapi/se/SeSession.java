/*
 * Adapts an org.simalliance.openmobileapi Session to the ISession interface. Every call is passed
 * straight to that session, and each channel it returns is wrapped in a SeChannel bound to this
 * object. Unlike SessionImpl, these open methods declare no IOException.
 */
package com.chinamobile.bluetoothapi.se;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISession;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Session;

public class SeSession implements ISession {

    private final IReader reader;

    private final Session session;

    SeSession(IReader reader, Session session) {
        this.reader = reader;
        this.session = session;
    }

    @Override
    public final IChannel openBasicChannel(byte[] aid) {
        Channel channel = session.openBasicChannel(aid);
        // A null channel from the underlying session is returned as null rather than wrapped, so
        // callers must test for null.
        return channel == null ? null : new SeChannel(this, channel);
    }

    @Override
    public final void close() {
        session.close();

    }

    @Override
    public final IChannel openLogicalChannel(byte[] aid) {
        Channel channel =session.openLogicalChannel(aid);
        return channel == null ? null : new SeChannel(this,channel);
    }

    @Override
    public final boolean isClosed() {
        return session.isClosed();
    }

    @Override
    public final IChannel openChannelByAid(byte[] aid) {
        // Opens a logical channel exactly as openLogicalChannel does; no separate lookup by AID is
        // made.
        Channel channel =session.openLogicalChannel(aid);
        return  channel == null ? null:new SeChannel(this,channel);
    }

    @Override
    public final void closeChannels() {
        // Closing is left to the underlying session, which keeps track of its own channels.
        session.closeChannels();
    }

}
