package com.fenvetix.core.http;

import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.util.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 响应处理：收下状态码、头和正文，交给 handleResponseBody 解析，结果通知所属的 HttpRequest。
 * 正文默认按文本处理；responseType 为 2 或 3 时保留原始字节。
 */
public class HttpResponseHandler extends AsyncHttpResponseHandler {

    /** 所属请求，接收 onStart/onSuccess/onFailure/onFinish */
    protected HttpRequest listener;

    protected int statusCode;
    protected Header[] responseHeaders;
    protected byte[] responseBody;

    /** 0 JSON，1 文本，2、3 原始字节 */
    protected int responseType;

    protected String resultCode;
    protected String resultMessage;
    protected Object resultData;

    final void setListener(HttpRequest request) {
        listener = request;
    }

    final void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    protected final void setResponseHeaders(Header[] headers) {
        responseHeaders = headers;
    }

    /**
     * 响应里的 Set-Cookie 记入 CookieManager，供同一主机后续请求带上
     */
    protected final void recordResponse() {
        URI uri = getRequestURI();
        if (uri == null || responseHeaders == null) {
            return;
        }
        for (Header header : responseHeaders) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                CookieManager.getInstance().setCookies(uri.toString(), header.getValue());
            }
        }
    }

    protected static String bytesToString(byte[] bytes, String charset) {
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    protected void handleResponseBody(byte[] responseBody) {
        if (responseType == 2 || responseType == 3) {
            resultData = responseBody;
        } else {
            resultData = bytesToString(responseBody, getCharset());
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        setResponseHeaders(headers);
        this.statusCode = statusCode;
        this.responseBody = responseBody;

        recordResponse();

        handleResponseBody(responseBody);
    }

    /**
     * HTTP 错误以状态码报出；没有响应时按异常类型给出网络错误码
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        setResponseHeaders(headers);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        LogUtil.logThrowable(error);

        int code;
        if (statusCode > 0) {
            code = statusCode;
        } else if (error instanceof UnknownHostException) {
            code = HttpException.UNKNOWN_HOST;
        } else if (error instanceof ConnectTimeoutException) {
            code = HttpException.CONNECT_TIMEOUT;
        } else if (error instanceof SocketTimeoutException) {
            code = HttpException.SOCKET_TIMEOUT;
        } else if (error instanceof ConnectException) {
            code = HttpException.CONNECT_FAILED;
        } else {
            code = HttpException.IO_ERROR;
        }
        if (listener != null) {
            listener.onFailure(new HttpException(code, error == null ? null : error.getMessage()));
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 业务返回码是否表示成功
     */
    protected boolean isSuccess() {
        return "SUCCESS".equalsIgnoreCase(resultCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Object getData() {
        return resultData;
    }
}
