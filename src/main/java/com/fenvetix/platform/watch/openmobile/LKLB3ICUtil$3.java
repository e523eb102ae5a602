package com.fenvetix.platform.watch.openmobile;

import com.landicorp.android.landibandb3sdk.openmobileapi.Reader;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEService;

final class LKLB3ICUtil$3 implements LKLSEService {

    final SEService service;

    LKLB3ICUtil$3(SEService service) {
        this.service = service;
    }

    @Override
    public final LKLReader[] getReaders() {
        LKLReader[] readers = null;
        if (this.service != null) {
            Reader[] haliReaders = this.service.getReaders();
            if (haliReaders != null) {
                readers = new LKLReader[haliReaders.length];
                int i = 0;
                for (Reader reader : haliReaders) {
                    readers[i++] = LKLB3ICUtil.wrapReader(reader);
                }
            }
        }
        return readers;
    }

}
