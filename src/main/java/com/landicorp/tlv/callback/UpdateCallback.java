package com.landicorp.tlv.callback;

/**
 * Progress and result of a firmware update run by UpdateControl.
 */
public interface UpdateCallback {
    void onProgress(float progress);

    void onError(int errorCode);

    void onSuccess();
}
