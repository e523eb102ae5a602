/*
 * Sends a fingerprint-creation request as a JSON POST through a lazily created Volley queue and
 * reports the result to a shared callback. FingerprintTask is a process-wide singleton, so
 * setContext must be called before execute, because the context builds the queue and is reused for
 * storage and the update manager. setCallBack should also be called first if the caller wants
 * results. On an accepted response, the device id and trace id go into the FingerPrintData
 * singleton, FingerprintStoreManager persists the response, and the update manager is given the
 * expiration. Build failures, transport errors and rejected responses all go to callBack.onFailed,
 * and nothing is reported when no callback is set.
 */
package cn.com.dorrario.android.network;

import android.content.Context;

import cn.com.dorrario.android.collection.FingerprintValidate;
import cn.com.dorrario.android.configuration.BSPolicy;
import cn.com.dorrario.android.controller.FingerPrintData;
import cn.com.dorrario.android.fingerprint.FRMS;
import cn.com.dorrario.android.fingerprint.FingerCallBack;
import cn.com.dorrario.android.obj.BSRequest;
import cn.com.dorrario.android.obj.BSResponse;
import cn.com.dorrario.android.obj.ex.FingerprintException;
import cn.com.dorrario.android.store.FingerprintStoreManager;
import cn.com.dorrario.android.update.FingerprintUpdateManager;
import cn.com.dorrario.android.utilities.BSConstant;
import cn.com.dorrario.android.utilities.BSLog;
import cn.com.dorrario.android.utilities.FingerprintTool;
import cn.com.dorrario.volley.DefaultRetryPolicy;
import cn.com.dorrario.volley.Request;
import cn.com.dorrario.volley.RequestQueue;
import cn.com.dorrario.volley.Response;
import cn.com.dorrario.volley.VolleyError;
import cn.com.dorrario.volley.toolbox.JsonObjectRequest;
import cn.com.dorrario.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FingerprintTask {

    /**
     * Package-visible mutable state on the singleton, so the values set last apply to every later
     * execute and also to responses still in flight.
     */
    FingerCallBack callBack;
    Context context;

    /**
     * Created on the first execute and reused by later calls.
     */
    private RequestQueue requestQueue;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes that one-time construction thread-safe.
     */
    private static class SingletonHolder{
        public static final FingerprintTask instance = new FingerprintTask();

        private SingletonHolder() {
        }
    }

    public static FingerprintTask getInstance(){
        return SingletonHolder.instance;
    }

    public void setCallBack(FingerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Only enqueues the request; results arrive later through the listeners below. A null context
     * throws inside the try and is reported as NETWORK_ERROR1.
     */
    public void execute(final BSRequest bsRequest) {

        try {
            /* 实例化一个Volley 请求队列 */
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());

            if (requestQueue == null) {

                if (callBack != null)
                    callBack.onFailed(new FingerprintException("NETWORK_ERROR1", ""));

            } else {

                /* 清除缓存 */
                requestQueue.getCache().clear();

                // The request is serialized here only for the log; toJson is called again below to
                // build the body.
                BSLog.d(BSRequest.toJson(bsRequest).toString());

                /**
                 * 创建一个json请求
                 * 参数：POST方法，生成指纹URL，json参数，成功则返回指纹CALLBACK 否则返回错误CALLBACK
                 */
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.POST, BSConstant.URL,
                        BSRequest.toJson(bsRequest),
                        new Response.Listener<JSONObject>() {
                            // Parses the response, checks the signature, then accepts it only when
                            // it has a device id and an expiration other than -1 and 0.
                            @Override
                            public void onResponse(JSONObject response) {

                                // The parser may return null, which the check below handles by
                                // reporting failure.
                                BSResponse bsResponse = FingerprintTool.jsonToUDResponse(response);

                                /* response signature verification */
                                if (FingerprintValidate.validateSignature()) {

                                    // An expiration of -5 passes this check, but
                                    // FingerprintStoreManager.store persists only positive
                                    // expirations, so it would be reported as success without
                                    // being stored.
                                    if (bsResponse != null && bsResponse.getDeviceId() != null && bsResponse.getExpiration() != -1 && bsResponse.getExpiration() != 0) {

                                        // The shared data is filled before storing and before
                                        // onSuccess, so the callback sees the new values.
                                        FingerPrintData.getInstance().setFingerPrint(bsResponse.getDeviceId());
                                        FingerPrintData.getInstance().setTraceId(bsResponse.getTraceId());

                                        // Uses the context last set on the singleton; a null
                                        // context makes store log a warning and return.
                                        FingerprintStoreManager.store(context, bsResponse);

                                        // The context and expiration are handed to the update
                                        // manager before the next update broadcast is requested.
                                        if (FingerprintUpdateManager.getInstance() != null) {
                                            BSLog.d("--- call manager ---");
                                            FingerprintUpdateManager.getInstance().setContext(context);
                                            FingerprintUpdateManager.getInstance().setExpTime(bsResponse.getExpiration());
                                            FingerprintUpdateManager.getInstance().sendNextUpdateBroadcast();
                                            BSLog.d("--- call done manager ---");
                                        } else {
                                            BSLog.w("--- AlarmManager is null ---");
                                        }

                                        // onSuccess receives the FingerPrintData singleton itself,
                                        // so later requests overwrite what the caller holds.
                                        if (callBack != null)
                                            callBack.onSuccess(FingerPrintData.getInstance());

                                    } else {

                                        if (callBack != null)
                                            callBack.onFailed(new FingerprintException("fingerprint generate failed"));
                                    }

                                } else {

                                    // A failed signature check rejects the response even if it
                                    // carries a device id.
                                    BSLog.w("Response Signature Validate Error");

                                    if (callBack != null)
                                        callBack.onFailed(new FingerprintException("Validate Error", "Response Signature Validate Error"));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            // Called for transport failures once the retry policy is used up;
                            // error.getMessage() may be null.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                if (callBack != null)
                                    callBack.onFailed(new FingerprintException("Network Error", error.getMessage()));
                            }
                        }) {
                    /**
                     * 传递请求头，内容类型为application/json
                     */
                    @Override
                    public Map getHeaders() {
                        // The JSON content type is declared explicitly on every request.
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        return headers;
                    }

                };

                /**
                 * 设置请求超时，重试次数和退避乘数
                 */
                DefaultRetryPolicy retryPolicy;
                // Timeout, retry count and backoff multiplier come from the FRMS policy; if that
                // policy is null, Volley's defaults are used.
                BSPolicy bsPolicy = FRMS.getInstance().getPolicy();
                if (bsPolicy != null)
                    retryPolicy = new DefaultRetryPolicy(bsPolicy.getTimeout(), bsPolicy.getRetryCount(), bsPolicy.getBackoffMult());
                else
                    retryPolicy = new DefaultRetryPolicy();

                jsonObjectRequest.setRetryPolicy(retryPolicy);

                // The retry policy must be set before this add, since the queue may start the
                // request at once.
                requestQueue.add(jsonObjectRequest);
            }
        } catch (Exception e) {

            // Any exception while creating the queue or building the request reports the same code
            // as a missing queue.
            if (callBack != null)
                callBack.onFailed(new FingerprintException("NETWORK_ERROR1", ""));
        }
    }
}
