/*
 * Asks a server, by POST, for the upgrade map that says which files to fetch, and hands the result
 * to DownloadManager. start stores the delegate, builds the URL from its Config, then fills the
 * body from the delegate's FileMainEntity and Config; buildUrl and addRequestParams both read the
 * delegate field, so it must be set before them. With no usable URL, init is reported as failed
 * and nothing is sent; otherwise the UpgradeMap object, or null on failure, goes to setUpgradeMap
 * and the delegate is told when the request ends. One shared instance serves every call, so the
 * latest start call's delegate is the one in use.
 */
package com.fenvetix.core.fileupgrade;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpResponseHandler;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.net.HttpRequestParams;

import java.io.File;

import org.json.JSONObject;

/**
 * 请求升级文件下载地址
 */
class InitDownloadUrl extends HttpResponseHandler {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static InitDownloadUrl instance;
    /**
     * Delegate from the latest start call; buildUrl and addRequestParams read it.
     */
    private InitRequestDelegate delegate;

    /**
     * Supplies the file entry and config the request is built from, and is called from onFinish
     * once the request ends.
     */
    public interface InitRequestDelegate {

        public FileMainEntity getFileMainEntity();
        public Config getConfig();
        public void onRequestFinished();
    }

    private InitDownloadUrl() {
    }

    /**
     * Checks for null outside and again inside the class lock, so only the first caller that finds
     * it null creates the instance.
     */
    public static InitDownloadUrl getInstance() {
        if (instance == null)
            synchronized (InitDownloadUrl.class) {
                if (instance == null)
                    instance = new InitDownloadUrl();
            }
        return instance;
    }

    public final void start(Context context, final InitRequestDelegate requestDelegate) {

        HttpRequest request = new HttpRequest(context);
        // Must come before buildUrl and addRequestParams, which read this field.
        this.delegate = requestDelegate;
        String url = buildUrl();
        // An empty URL (no delegate, no config, or an exception while building) ends init as
        // failed without a request, and onRequestFinished is not called on this path.
        if (Utils.isEmpty(url)) {
            DownloadManager.getInstance().onInitFinished(false);
        } else {
            request.setUrl(url);
            this.addRequestParams(request);
            request.setRequestMethod(HttpRequest.RequestMethod.POST);
            request.setRequestEvents(new IHttpRequestEvents() {
                @Override
                public final void onSuccess(HttpRequest httpRequest) {
                    super.onSuccess(httpRequest);
                    // The response data is cast to a JSONObject; optJSONObject gives null when
                    // UpgradeMap is absent, and that null is passed on as is.
                    JSONObject jsonObject = ((JSONObject) httpRequest.getResponse().getData()).optJSONObject("UpgradeMap");
                    DownloadManager.getInstance().setUpgradeMap(jsonObject);
                }

                @Override
                public final void onFailure(HttpRequest httpRequest, BaseException e) {
                    super.onFailure(httpRequest, e);
                    // A failed request sets the upgrade map to null.
                    DownloadManager.getInstance().setUpgradeMap((JSONObject) null);
                }

                @Override
                public final void onFinish(HttpRequest httpRequest) {
                    super.onFinish(httpRequest);
                    // The delegate captured by this callback is used, not the shared field, which
                    // a later start call may replace.
                    if (requestDelegate != null) {
                        requestDelegate.onRequestFinished();
                    }
                }
            });
            request.execute();
        }

    }

    private void addRequestParams(HttpRequest request) {
        HttpRequestParams msgBody = request.getRequestParams();
        if (delegate != null) {
            FileMainEntity fileMainEntity = delegate.getFileMainEntity();
            if (fileMainEntity != null) {
                Config config = delegate.getConfig();
                if (config != null) {
                    // Any exception here stops adding further parameters, and the request is still
                    // sent with whatever was put so far.
                    try {

                        String[] reqParams = config.getInitRequestConfig().getParams();

                        // Params are flat key/value pairs, e.g. {"a","1","b","2"} puts a=1 and
                        // b=2; an odd-length array adds none of them, but MKey and UpgradeFile are
                        // still added.
                        if (reqParams.length % 2 == 0) {
                            for (int i = 0; i < reqParams.length; i += 2) {
                                msgBody.put(reqParams[i], reqParams[i + 1]);
                            }
                        }

                        // An empty MKey is sent as "new".
                        msgBody.put("MKey", Utils.isEmpty(fileMainEntity.getMKey()) ? "new" : fileMainEntity.getMKey());
                        // Directory, separator and file name joined, e.g. "cfg" and "a.json" give
                        // "cfg/a.json" where the separator is '/'.
                        msgBody.put("UpgradeFile", fileMainEntity.getDirectory().concat(File.separator).concat(fileMainEntity.getFileName()));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private String buildUrl() {
        String temp = "";

        // An exception at any step returns temp as it stood at that point.
        try {
            if (delegate != null) {
                Config config = delegate.getConfig();
                if (config != null) {
                    temp = config.getInitRequestConfig().getUrl();
                    if (!temp.startsWith("http://") && !temp.startsWith("https://")) {
                        temp = config.getInitRequestConfig().getBaseUrl() + temp;
                    }
                }
            }

        } catch (Exception e) {
        }

        return temp;
    }
}
