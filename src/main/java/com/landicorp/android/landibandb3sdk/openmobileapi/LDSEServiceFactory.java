/*
 * Builds an SEService whose connection callback forwards to the caller's SEServiceCreateCallBack.
 */
package com.landicorp.android.landibandb3sdk.openmobileapi;

import android.content.Context;

public class LDSEServiceFactory {
    /**
     * Cleared by ServiceConnectionCallback once the service connects or disconnects.
     */
    static SEService.Callback pendingCallback;
    public static SEService newInstance(Context context,SEServiceCreateCallBack callback){
        pendingCallback = new ServiceConnectionCallback(callback);
        return new SEService(context,pendingCallback);
    }
}
