package com.fenvetix.platform.watch.openmobile;

import com.landicorp.android.landibandb3sdk.openmobileapi.Reader;

import java.io.IOException;

final class LKLB3ICUtil$4 implements LKLReader {

    final Reader reader;

    LKLB3ICUtil$4(Reader reader) {
        this.reader = reader;
    }

    @Override
    public final LKLSession openSession() throws IOException {
        LKLSession session;
        if (this.reader == null)
            session = null;
        else
            session = LKLB3ICUtil.wrapSession(this.reader.openSession());
        return session;
    }

}
