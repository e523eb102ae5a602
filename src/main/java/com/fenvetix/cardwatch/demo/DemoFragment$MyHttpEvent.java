/*
 * Logs a finished HTTP request to the fragment console as one formatted block holding the URL,
 * parameters, result code, message and data, read from the request's response handler.
 */
package com.fenvetix.cardwatch.demo;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpResponseHandler;
import com.fenvetix.core.http.IHttpRequestEvents;

class DemoFragment$MyHttpEvent extends IHttpRequestEvents {
    final DemoFragment fragment;

    private DemoFragment$MyHttpEvent(DemoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored; it only lets package code reach this constructor instead of
     * the private one.
     */
    DemoFragment$MyHttpEvent(DemoFragment fragment, byte marker) {
        this(fragment);
    }

    @Override
    public final void onFinish(HttpRequest httpRequest) {
        HttpResponseHandler httpResponseHandler = httpRequest.getResponse();
        DemoFragment.appendConsoleFor(this.fragment, String.format(
                "\nURL : %s\nPARAMS : %s\nCODE : %s\nMSG : %s\nDATA : %s",
                new Object[] { httpRequest.getUrl(), httpRequest.getRequestParams().toString(),
                        httpResponseHandler.getResultCode(), httpResponseHandler.getResultMessage(),
                        httpResponseHandler.getData() }));
    }
}
