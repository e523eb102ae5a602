package com.fenvetix.platform.common;

/**
 * Told how an action that a presenter started on the server ended.
 */
public interface ICallBack {
    void onComplete();

    void onError(String message);
}
