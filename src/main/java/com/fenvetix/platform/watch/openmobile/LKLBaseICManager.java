/*
 * Common base for the watch-specific secure element managers, each reporting its watch type,
 * readiness, SEID and wrapped service.
 */
package com.fenvetix.platform.watch.openmobile;

import com.chinamobile.bluetoothapi.icapdu.AccountInfo;
import com.fenvetix.platform.watch.adapter.WatchType;

import java.io.IOException;

public abstract class LKLBaseICManager {

    public abstract WatchType getWatchType();

    public abstract boolean isReady();

    public abstract byte[] fetchSeid() throws IOException;

    /**
     * Returns null unless a subclass overrides it.
     */
    public AccountInfo fetchAccountInfo(byte[] targetAid) throws IOException {
        return null;
    }

    public abstract LKLSEService getSEService();

}
