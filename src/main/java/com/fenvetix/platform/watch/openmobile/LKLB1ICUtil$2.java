package com.fenvetix.platform.watch.openmobile;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.ISession;
import com.fenvetix.library.util.StringUtil;

import java.io.IOException;

final class LKLB1ICUtil$2 implements LKLSession {

    final ISession session;

    LKLB1ICUtil$2(ISession session) {
        this.session = session;
    }

    @Override
    public final LKLChannel openLogicalChannel(byte[] aid) throws IOException {
        LKLChannel channel;
        if (this.session == null) {
            channel = null;
        } else {
            IChannel channel1 = session.openBasicChannel(aid);
            channel = LKLB1ICUtil.wrapChannel(StringUtil.bytesToHex(aid), channel1);
        }
        return channel;
    }

    @Override
    public final LKLChannel openBasicChannel(byte[] aid) throws IOException {
        LKLChannel channel;
        if (this.session == null) {
            channel = null;
        } else {
            IChannel channel1 = this.session.openLogicalChannel(aid);
            channel = LKLB1ICUtil.wrapChannel(StringUtil.bytesToHex(aid), channel1);
        }
        return channel;
    }

    @Override
    public final void close() {
        if (this.session != null)
            this.session.close();
    }

    @Override
    public final boolean isClosed() {
        boolean closed;
        if (this.session != null)
            closed = this.session.isClosed();
        else
            closed = false;
        return closed;
    }

    @Override
    public final void disconnect() {
        if (this.session != null)
            this.session.closeChannels();
    }

}
