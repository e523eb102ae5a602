/*
 * Adapts an AsyncHttpResponseHandler to LoadDatahandler: a status-200 reply's body goes to onData
 * as a String, and a failed reply with a body goes to onFailure with the fixed text 失败.
 */
package com.fenvetix.platform.requestnofz;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 作用:请求回调
 *
 */
public class LoadCacheResponseLoginouthandler extends AsyncHttpResponseHandler {

    private LoadDatahandler datahandler;
    private Context ctx;

    public LoadCacheResponseLoginouthandler(Context context ,LoadDatahandler datahandler) {
        super();
        this.ctx = context;
        this.datahandler = datahandler;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onFinish() {
        super.onFinish();

    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Other success codes reach no callback; an exception from onData is printed and skips the
        // log line.
        switch (statusCode) {
            case 200:
                try {
                    // new String decodes with the platform default charset.
                    datahandler.onData(new String(responseBody));
                    System.out.println("返回的内容" + new String(responseBody));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
        // Failures without a body reach no callback at all.
        if (responseBody != null) {
             new String(responseBody);
            datahandler.onFailure("失败",new String(responseBody));
        }
    }

}
