package com.fenvetix.platform.watch.openmobile;

import com.fenvetix.library.util.StringUtil;
import com.landicorp.android.landibandb3sdk.openmobileapi.Channel;
import com.landicorp.android.landibandb3sdk.openmobileapi.Session;
import com.landicorp.util.ByteUtils;

import java.io.IOException;

final class LKLB3ICUtil$2 implements LKLSession {

    final Session session;

    LKLB3ICUtil$2(Session session) {
        this.session = session;
    }

    @Override
    public final LKLChannel openLogicalChannel(byte[] aid) throws IOException {
        LKLChannel channel;
        if (this.session == null) {
            channel = null;
        } else {
            Channel channel1 = session.openBasicChannel(aid);
            channel = LKLB3ICUtil.wrapChannel(ByteUtils.byteArray2HexString(aid), channel1);
        }
        return channel;
    }

    @Override
    public final LKLChannel openBasicChannel(byte[] aid) throws IOException {
        LKLChannel channel;
        if (this.session == null) {
            channel = null;
        } else {
            Channel channel1 = this.session.openLogicalChannel(aid);
            channel = LKLB3ICUtil.wrapChannel(StringUtil.bytesToHex(aid), channel1);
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
        if (this.session != null) {
            this.session.closeChannels();
        }
    }

}
