package com.landicorp.android.landibandb3sdk.openmobileapi;

/**
 * Told once the SE service is connected and its readers can be used.
 */
public interface SEServiceCreateCallBack {
    void serviceConnected(SEService service);
}
