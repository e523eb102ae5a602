/*
 * Fetches points data from the server and reports each outcome to the caller's Handler as a
 * Message whose what code tells which case happened. Each public method builds a request through
 * IntegralFactory, attaches success and failure callbacks, then executes it. The success callback
 * parses the JSON payload and posts to the handler. Failures only reach the base callback, so the
 * handler gets no message then. One shared instance is created lazily.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomecomment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.cardwatch.activity.myhome.myhomebean.Integral;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.IntegralRecord;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.IntegralFactory;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralManager {
    private static IntegralManager instance;

    private IntegralManager() {
    }

    public static synchronized IntegralManager getInstance() {
        IntegralManager integralManager;
        synchronized (IntegralManager.class) {
            if (instance == null) {
                instance = new IntegralManager();
            }
            integralManager = instance;
        }
        return integralManager;
    }

    /**
     * Requests up to 20 entries of the given type, with both values sent as strings. On success
     * the usePointsValue string travels in message.obj in every case. what is 2 when the list is
     * empty and 1 otherwise, so the receiver can tell an empty page from a filled one.
     */
    public final void loadIntegral(Context context, final int type, final Handler handler) {
        BusinessRequest request = IntegralFactory.buildPointsActivityListRequest(context, String.valueOf(type), "20");
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject jSONObject = (JSONObject) httpRequest.getResponse().getData();
                JSONArray optJSONArray = jSONObject.optJSONArray("list");
                String optString = jSONObject.optString("usePointsValue");
                if (optJSONArray.length() == 0) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = optString;
                    handler.sendMessage(message);
                    return;
                }
                // The Integral constructor receives the list and the type. It runs only for a
                // non-empty list, because the empty case has already returned.
                new Integral(optJSONArray, type);
                Message message2 = new Message();
                message2.what = 1;
                message2.obj = optString;
                handler.sendMessage(message2);
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }

    /**
     * Uses the same page size of 20, plus a query string passed to the factory. On success the
     * handler always receives what 3 with no payload, whether or not the list held records.
     * IntegralRecord is built only when the list is non-empty.
     */
    public final void loadIntegralRecords(Context context, String query, final int type, final Handler handler) {
        BusinessRequest request = IntegralFactory.buildPointsLogRequest(context, query, String.valueOf(type), "20");
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONArray optJSONArray = ((JSONObject) httpRequest.getResponse().getData()).optJSONArray("list");
                if (optJSONArray.length() != 0) {
                    new IntegralRecord(optJSONArray, type);
                }
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }

    public final void checkChangeFlag(Context context, String query, final Handler handler) {
        BusinessRequest request = IntegralFactory.buildPointsChangeRequest(context, query);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                // optBoolean yields false when ChangeFlag is absent or not a boolean, so the
                // handler receives what 5 with a boxed Boolean that is never null.
                Boolean valueOf = Boolean.valueOf(((JSONObject) httpRequest.getResponse().getData()).optBoolean("ChangeFlag"));
                Message message = new Message();
                message.what = 5;
                message.obj = valueOf;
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
