/*
 * Callbacks that report update progress with a CRC, an error code, or completion.
 */
package com.fenvetix.platform.watch.listener;

public interface LKLUpdateInOTAListener {

    void onUpdateProgress(int total, int current, int crc);

    void onUpdateError(int errcode);

    void onUpdateFinished();
}
