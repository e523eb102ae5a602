package com.fenvetix.platform.watch.openmobile;

import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;

final class LKLB1ICUtil$3 implements LKLSEService {

    final ISEService service;

    LKLB1ICUtil$3(ISEService service) {
        this.service = service;
    }

    @Override
    public final LKLReader[] getReaders() {
        LKLReader[] readers = null;
        if (this.service != null) {
            IReader[] haliReaders = this.service.getReaders();
            if (haliReaders != null) {
                readers = new LKLReader[haliReaders.length];
                int i = 0;
                for (IReader reader : haliReaders) {
                    readers[i++] = LKLB1ICUtil.wrapReader(reader);
                }
            }
        }
        return readers;
    }

}
