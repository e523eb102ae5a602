package com.fenvetix.core.http;

import android.content.Context;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * HTTP 请求。设置地址、方法和参数后 execute()；子类可在 prepareRequest() 里最后调整。
 * 过程经 onStart/onSuccess/onFailure/onFinish 通知 IHttpRequestEvents。
 */
public class HttpRequest {

    public enum RequestMethod {
        GET, POST
    }

    /** 默认超时（毫秒） */
    private static final int DEFAULT_TIMEOUT = 30000;

    protected String url;
    protected HttpRequestParams requestParams = new HttpRequestParams();

    private RequestMethod requestMethod = RequestMethod.GET;
    private final HttpResponseHandler responseHandler;
    private IHttpRequestEvents requestEvents;
    private final Context context;
    private int timeout = DEFAULT_TIMEOUT;
    private int retryCount = -1;
    private final List<Header> headers = new ArrayList<Header>();
    private RequestHandle requestHandle;
    private volatile boolean finished;

    public HttpRequest(Context context) {
        this(new DefaultHttpResponseHandler(), context);
    }

    public HttpRequest(HttpResponseHandler responseHandler, Context context) {
        this.responseHandler = responseHandler;
        this.context = context;
        responseHandler.setListener(this);
    }

    public final Context getContext() {
        return context;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * 超时（毫秒），连接与读取共用
     */
    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 失败后重试的次数（不设时用 loopj 的默认）
     */
    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public final HttpRequestParams getRequestParams() {
        return requestParams;
    }

    public final HttpResponseHandler getResponse() {
        return responseHandler;
    }

    public final void setRequestEvents(IHttpRequestEvents requestEvents) {
        this.requestEvents = requestEvents;
    }

    /**
     * 0 JSON，1 文本，2、3 原始字节
     */
    public final void setResponseType(int responseType) {
        responseHandler.setResponseType(responseType);
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * 发出前的最后调整（地址、参数、头）
     */
    protected void prepareRequest() {
    }

    /**
     * 发出请求；地址不合法等发不出去时以 HttpException(4000) 报失败
     */
    public final void execute() {
        finished = false;
        try {
            prepareRequest();
            if (StringUtil.isEmpty(url)) {
                throw new IllegalArgumentException("empty url");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(timeout);
            if (retryCount >= 0) {
                client.setMaxRetriesAndTimeout(retryCount, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            }
            List<Header> sent = new ArrayList<Header>(headers);
            String cookie = CookieManager.getInstance().getCookieHeader(url);
            if (StringUtil.isNotEmpty(cookie)) {
                sent.add(new BasicHeader("Cookie", cookie));
            }
            Header[] headerArray = sent.toArray(new Header[sent.size()]);
            if (requestMethod == RequestMethod.POST) {
                requestHandle = client.post(context, url, headerArray, requestParams, null, responseHandler);
            } else {
                requestHandle = client.get(context, url, headerArray, requestParams, responseHandler);
            }
        } catch (Exception e) {
            LogUtil.logThrowable(e);
            onFailure(new HttpException(HttpException.REQUEST_ERROR, e.getMessage()));
            onFinish();
        }
    }

    /**
     * 取消未完成的请求；之后不再回调
     */
    public final void cancel() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        finished = true;
    }

    public void onStart() {
        if (requestEvents != null) {
            requestEvents.onStart(this);
        }
    }

    public void onSuccess() {
        if (requestEvents != null) {
            requestEvents.onSuccess(this);
        }
    }

    public void onFailure(BaseException exception) {
        if (requestEvents != null) {
            requestEvents.onFailure(this, exception);
        }
    }

    public void onFinish() {
        finished = true;
        if (requestEvents != null) {
            requestEvents.onFinish(this);
        }
    }
}
