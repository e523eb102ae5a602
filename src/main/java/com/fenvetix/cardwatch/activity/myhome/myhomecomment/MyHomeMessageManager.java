/*
 * Loads and deletes in-app messages, posting results to a caller's Handler. One lazily created
 * instance sends each request built by MyHomeMessageFactory and reports success only. Failures go
 * to the base callback and post nothing, so a receiver waiting on what 9 or 23 hears nothing when
 * a request fails.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomecomment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.cardwatch.activity.myhome.myhomebean.MyHomeMessage;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.MyHomeMessageFactory;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHomeMessageManager {
    private static MyHomeMessageManager instance;

    private MyHomeMessageManager() {
    }

    public static synchronized MyHomeMessageManager getInstance() {
        MyHomeMessageManager myHomeMessageManager;
        synchronized (MyHomeMessageManager.class) {
            if (instance == null) {
                instance = new MyHomeMessageManager();
            }
            myHomeMessageManager = instance;
        }
        return myHomeMessageManager;
    }

    /**
     * Requests messages of the given type in pages of 20, with both values sent to the factory as
     * strings.
     */
    public final void loadMessages(Context context, final int type, final Handler handler) {
        BusinessRequest request = MyHomeMessageFactory.buildAppInstantMsgRequest(context, String.valueOf(type), "20");
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONArray optJSONArray = ((JSONObject) httpRequest.getResponse().getData()).optJSONArray("MsgList");
                // The MyHomeMessage constructor receives the MsgList array and the type. Unlike
                // the points loaders, it does this without first checking whether the array is
                // empty.
                new MyHomeMessage(optJSONArray, type);
                Message message = new Message();
                message.what = 9;
                // The message count is autoboxed to an Integer in obj, so a receiver seeing 0
                // knows the returned page held no messages.
                message.obj = optJSONArray.length();
                handler.sendMessage(message);
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }

    /**
     * Sends the delete request built from the query. On success the handler gets what 23 with arg1
     * set to 1 and no obj.
     */
    public final void updateMessage(Context context, String query, final Handler handler) {
        BusinessRequest request = MyHomeMessageFactory.buildDelAppInstantMsgRequest(context, query);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                Message message = new Message();
                message.what = 23;
                message.arg1 = 1;
                handler.sendMessage(message);
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }
}
