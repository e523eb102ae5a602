package com.fenvetix.platform.watch.openmobile;

import com.chinamobile.bluetoothapi.IReader;

import java.io.IOException;

final class LKLB1ICUtil$4 implements LKLReader {

    final IReader reader;

    LKLB1ICUtil$4(IReader reader) {
        this.reader = reader;
    }

    @Override
    public final LKLSession openSession() throws IOException {
        LKLSession session;
        if (this.reader == null)
            session = null;
        else
            session = LKLB1ICUtil.wrapSession(this.reader.openSession());
        return session;
    }

}
