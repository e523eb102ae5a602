package com.landicorp.robert.comm.api;

/**
 * Events of an open link: data received, a send done, progress, a timeout or an error.
 */
public interface CommunicationCallBack {
    void onReceive(byte[] data);

    void onSendOK();

    void onProgress(byte[] data);

    void onTimeout();

    void onError(int code, String msg);
}
