package com.landicorp.android.landibandb3sdk.interfaces;

/**
 * Progress and result of a band firmware update.
 */
public interface LDUpdateFirmwareListener {
    void updateProgress(float progress);

    void updateError(int errorCode);

    void updateComplete();
}
