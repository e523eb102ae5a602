/*
 * Channel over which raw command bytes are sent and their replies returned.
 */
package com.fenvetix.platform.watch.openmobile;

import java.io.IOException;

public interface LKLChannel {
    void close();

    boolean isClosed();

    byte[] transmit(byte[] cmd) throws IOException;

    byte[] getSelectResponse();
}
