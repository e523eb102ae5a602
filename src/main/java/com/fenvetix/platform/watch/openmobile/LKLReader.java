/*
 * Source of sessions; each implementation shown opens a new one per call.
 */
package com.fenvetix.platform.watch.openmobile;

import java.io.IOException;

public interface LKLReader {
    LKLSession openSession() throws IOException;
}
