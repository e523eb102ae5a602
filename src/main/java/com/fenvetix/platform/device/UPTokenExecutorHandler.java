/*
 * Three no-argument callbacks reporting start, failure and success.
 */
package com.fenvetix.platform.device;

public interface UPTokenExecutorHandler {
    void onStart();
    void onFailure();
    void onSuccess();
}
