package com.fenvetix.platform.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpResponseHandler;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierTransitActivity extends BaseActionBarActivity {

    @Override
    protected final boolean shouldCheckGesture() {
        return false;
    }

    @Override
    protected final boolean needLogin() {
        return false;
    }

    @Override
    protected final void initContent(Bundle state) {
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            ApplicationEx.getInstance().setPendingUri(uri);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // Putting the constants first means a URI with a null scheme or host fails the test
            // and finishes instead of throwing.
            if ("koala".equals(scheme) && "pay".equals(host)) {
                this.requestPayment(uri);
            } else
                this.finish(); // no other scheme support
        }
    }

    /**
     * Set only when the gateway response has OpenFlag; while it is null or empty, onActivityResult
     * takes the launcher branch.
     */
    String openFlag;

    private void requestPayment(Uri uri) {
        // 发起支付请求
        BusinessRequest request = this.buildRequest(uri);
        request.setRequestEvents(new IHttpRequestEvents() { // 支付请求结果
            @Override
            public final void onSuccess(HttpRequest request) {
                Bundle bundle = new Bundle();
                HttpResponseHandler handler = request.getResponse();
                if (handler.getData() instanceof JSONObject) {
                    JSONObject parsed = (JSONObject) handler.getData();
                    // Tests only whether the key is present, not its value: a response with
                    // "ExteranalInvoke": false still gives true here, so _AppInnerPayment becomes
                    // false.
                    boolean exteranalInvoke = parsed.has("ExteranalInvoke"); // 判断是否App内支付
                    if (parsed.has("OpenFlag")) {
                        openFlag = parsed.optString("OpenFlag");
                    }
                    // optString yields "" for a missing Entry, which gives a business type of
                    // "entry:".
                    String businessType = "entry:" + parsed.optString("Entry"); // 收银台支付


                    String formattedResult = parsed.toString();
                    try {
                        // Parsing a copy means the fields added below do not change parsed;
                        // _BusType is always "9".
                        JSONObject json = new JSONObject(formattedResult);
                        json.put("_BusType", "9");
                        json.put("_AppInnerPayment", !exteranalInvoke);

                        // When TransName is absent, optString returns "" and the copy gains a
                        // TransName key holding an empty string.
                        json.put("TransName", parsed.optString("TransName"));
                        bundle.putString("data", json.toString());
                        Intent intent = new Intent(context, CommonCashierActivity.class);
                        intent.putExtra("BUSINESS_BUNDLE_KEY", bundle);
                        intent.putExtra("BUSINESS_TYPE_KEY", businessType);
                        // The request code 99 is the one onActivityResult reacts to.
                        startActivityForResult(intent, 99);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    CashierTransitActivity.this.finish();
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException exception) {
                // A failed gateway request closes the screen without opening the cashier.
                CashierTransitActivity.this.finish();
            }

            @Override
            public final void onFinish(HttpRequest request) {
                super.onFinish(request);
            }
        });
        request.execute();
    }

    /**
     * Builds a GET to /gateway.do; a query parameter that is missing from the link is read as null
     * before it is put.
     */
    private BusinessRequest buildRequest(Uri uri) {
        // 构造支付参数
        String installed = uri.getQueryParameter("Installed");
        String t = uri.getQueryParameter("_t");
        String service = uri.getQueryParameter("Service");
        String authToken = uri.getQueryParameter("AuthToken");

        BusinessRequest request = BusinessRequest.createWithProgress(this,
                "/gateway.do", HttpRequest.RequestMethod.GET);
        HttpRequestParams params = request.getRequestParams();
        params.put("Installed", installed);
        params.put("_t", t);
        params.put("Service", service);
        params.put("AuthToken", authToken);
        return request;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored; a null result intent just closes the screen.
        if (requestCode == 99) {
            if (data == null) {
                finish();
            } else {
                String resultBundle;
                boolean exit;
                // -1, 0 and 1 are Activity.RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER; any
                // other code matches no case and leaves this screen open.
                switch (resultCode) {
                    case -1:
                        resultBundle = data.getStringExtra("result_bundle");
                        if (StringUtil.isEmpty(resultBundle)) {
                            finish();
                            return;
                        }
                        String callBackUrl = null;
                        try {
                            JSONObject json = new JSONObject(resultBundle);
                            // A missing key gives "" and unparsable JSON leaves null; in both
                            // cases the finally block finishes and returns before any routing.
                            callBackUrl = json.optString("callBackUrl", "");
                        } catch (JSONException e) {
                            // an unparsable result leaves the url empty, handled in finally
                        } finally {
                            if (StringUtil.isEmpty(callBackUrl)) {
                                finish();
                                return;
                            }
                        }

                        // The OpenFlag values are routed as follows: "1" views callBackUrl through
                        // ACTION_VIEW, "2" opens ThirdPartyWebActivity with the url extra and
                        // CLEAR_TOP, and "0" ignores the URL, launches CommonWeb with result 677,
                        // and finishes at once.
                        if (StringUtil.isNotEmpty(openFlag)) {
                            Intent intent = new Intent();
                            if (openFlag.equals("1")) {
                                Uri uri = Uri.parse(callBackUrl);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                            } else if (openFlag.equals("2")) {
                                intent.setClassName(this.getPackageName(),
                                        ThirdPartyWebActivity.class.getName());
                                intent.putExtra("url", callBackUrl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            } else if (openFlag.equals("0")) {
                                BusinessLauncher launcher = BusinessLauncher
                                        .getInstance();
                                launcher
                                        .launch("com.fenvetix.platform.activity.CommonWeb");
                                this.setResult(677);
                                finish();
                                return;
                            }
                            // Any other OpenFlag value leaves the intent with neither an action
                            // nor a component, so nothing is started and the screen only finishes.
                            if (intent.getAction() != null || intent.getComponent() != null) {
                                startActivity(intent);
                            }
                        } else {
                            // An absent or empty OpenFlag is handled like "0": launch CommonWeb
                            // and set result 677.
                            BusinessLauncher launcher = BusinessLauncher
                                    .getInstance();
                            launcher
                                    .launch("com.fenvetix.platform.activity.CommonWeb");
                            this.setResult(677);
                        }
                        finish();
                        break;
                    case 0:
                        resultBundle = data.getStringExtra("result_bundle");
                        if (StringUtil.isEmpty(resultBundle)) {
                            finish();
                            return;
                        }

                        // On a JSON error the catch returns, but the finally block still runs with
                        // exit false, so the screen finishes without logging out.
                        exit = false;
                        try {
                            JSONObject json = new JSONObject(resultBundle);
                            exit = json.optBoolean("exit", false);
                        } catch (JSONException e) {
                            return;
                        } finally {
                            if (exit) {
                                ApplicationEx.getInstance().getSession().logout();
                            }
                            finish();
                        }
                        break;
                    case 1:
                        // Finishes before launching the record query.
                        finish();
                        BusinessLauncher.getInstance().launch("recordQuery");
                        break;
                }
            }
        }
    }
}
