package com.fenvetix.core.http;

import com.fenvetix.library.exception.BaseException;

/**
 * 请求事件回调；按需覆盖
 */
public abstract class IHttpRequestEvents {

    public void onStart(HttpRequest httpRequest) {
    }

    public void onSuccess(HttpRequest httpRequest) {
    }

    public void onFailure(HttpRequest httpRequest, BaseException exception) {
    }

    public void onFinish(HttpRequest httpRequest) {
    }
}
