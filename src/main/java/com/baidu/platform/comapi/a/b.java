/*
 * Bridges an HttpClient.ProtoResultCallback to the listener in field a: errors are forwarded
 * unchanged, and a response is first passed through the owner's b.
 */
package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {
    final a.a a;
    final a b;

    b(a owner, a.a listener) {
        this.b = owner;
        this.a = listener;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        this.a.a(error);
    }

    @Override
    public void onSuccess(String response) {
        this.a.a(this.b.b(response));
    }
}
