package com.landicorp.robert.comm.api;

import com.landicorp.robert.comm.adapter.CommParameter;

/**
 * Progress and result of calibrating the link parameters for this phone.
 */
public interface CalibrateParamCallback {
    void onProgress(double percent);

    void onInformation(String info);

    void onFailed(String message);

    void onComplete(int result, CommParameter parameter);
}
