package com.fenvetix.platform.watch.openmobile;

import com.chinamobile.bluetoothapi.IChannel;

import java.io.IOException;

final class LKLB1ICUtil$1 implements LKLChannel {

    final String aid;
    final IChannel channel;

    LKLB1ICUtil$1(String aid, IChannel channel) {
        this.aid = aid;
        this.channel = channel;
    }

    @Override
    public final void close() {
        if (this.channel != null)
            this.channel.close();
    }

    @Override
    public final boolean isClosed() {
        if (this.channel == null)
            return false;
        return this.channel.isClosed();
    }

    @Override
    public final byte[] transmit(byte[] cmd) throws IOException {
        if (this.channel == null)
            return null;
        return this.channel.transmit(cmd);
    }

    @Override
    public final byte[] getSelectResponse() {
        if (this.channel == null)
            return null;
        return this.channel.receive();
    }

}
