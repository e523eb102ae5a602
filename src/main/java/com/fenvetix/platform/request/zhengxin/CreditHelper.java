/*
 * Runs the credit-service requests built by CreditRequestFactory2 and turns each HTTP outcome into
 * calls on small listener interfaces. Each method builds a request, sets its display flags,
 * executes it and attaches an anonymous IHttpRequestEvents whose handlers first call the base
 * handler, then read the response data or the error message. Results are also persisted in
 * LklPreferences under per-mobile keys made with String.format: an authorization flag and real
 * name from CreditUser's formats, and an access token from CreditRequestFactory2's. Failure
 * messages are sorted by substring into session problems, authorization problems and plain
 * failures.
 */
package com.fenvetix.platform.request.zhengxin;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.CreditUser;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;

import org.json.JSONObject;

public class CreditHelper {
    /**
     * The literal "100000" goes to the builder unchanged. Progress and toast are switched off, so
     * outcomes reach the user only through listener.
     */
    public static void queryCreditUser(Context context, final String mobile, final QueryListener listener) {
        BusinessRequest request = CreditRequestFactory2.buildPersonalScoreRequest(context, mobile, "100000");
        request.execute();
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                // The raw response string updates the CreditUser instance for this mobile, and the
                // mobile's auth flag is set to true.
                String response = (String) request.getResponse().getData();
                CreditUser.getInstance(mobile).updateFromJson(response);
                LklPreferences.getInstance().setBoolean(String.format(CreditUser.authKeyFormat, mobile), true);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
                super.onFailure(request, e);
                String message = e.getMessage();
                // A null or empty message skips both checks and ends in onFailure. Not-logged-in
                // or login-expired phrases go to onNotLoggedIn; not-verified or not-authorized
                // phrases clear the auth flag and go to onNotAuthorized, the flag being cleared
                // even with no listener. The session group is tested first, so a message with
                // phrases from both groups counts as not logged in.
                if (StringUtil.isNotEmpty(message)) {
                    if (message.contains("未登录") || message.contains("登录失效")) {
                        if (listener != null) {
                            listener.onNotLoggedIn();
                            return;
                        }
                        return;
                    } else if (message.contains("未实名") || message.contains("未授权")) {
                        LklPreferences.getInstance().setBoolean(String.format(CreditUser.authKeyFormat, mobile), false);
                        if (listener != null) {
                            listener.onNotAuthorized();
                            return;
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    public static void updateUserInfo(Context context, String mobile, String cretNo, String name, String smsCode, final CreditBaseListener listener) {
        // The builder gets smsCode before name, an order unlike this method's parameters, so keep
        // the two apart when editing this call.
        BusinessRequest request = CreditRequestFactory2.buildUpdateUserInfoRequest(context, mobile, cretNo, smsCode, name);
        request.setShowProgress(true);
        request.execute();
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
                super.onFailure(request, e);
                String message = e.getMessage();
                // Only a not-logged-in or login-expired phrase maps to onSessionExpired; anything
                // else, null message included, goes to onFailure with the raw message.
                if (message != null && (message.contains("未登录") || message.contains("登录失效"))) {
                    if (listener != null) {
                        listener.onSessionExpired();
                    }
                } else if (listener != null) {
                    listener.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same failure sorting as updateUserInfo: session phrases give onSessionExpired,
     * everything else onFailure.
     */
    public static void sendUpdateSms(Context context, String mobile, final CreditBaseListener listener) {
        BusinessRequest request = CreditRequestFactory2.buildSendUpdateSmsRequest(context, mobile);
        request.execute();
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
                super.onFailure(request, e);
                String message = e.getMessage();
                if (message != null && (message.contains("未登录") || message.contains("登录失效"))) {
                    if (listener != null) {
                        listener.onSessionExpired();
                    }
                } else if (listener != null) {
                    listener.onFailure(e.getMessage());
                }
            }
        });
    }

    public static void loginCredit(Context context, final String mobile, String password, final LoginListener listener) {
        BusinessRequest request = CreditRequestFactory2.buildZxTokenRequest(context, mobile, password);
        request.execute();
        // Toast and progress are off, so listener carries every outcome.
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                String accessToken;
                String result = null;
                super.onSuccess(request);
                String response = (String) request.getResponse().getData();
                String message = null;
                // getString throws on a missing key, so message, result and accessToken are read
                // in that order and a failure keeps those already read; for
                // {"message":"ok","result":"00"} result is "00" but accessToken becomes null, and
                // null is what gets stored.
                try {
                    JSONObject object = new JSONObject(response);
                    message = object.getString("message");
                    result = object.getString("result");
                    accessToken = object.getString("accessToken");
                } catch (Exception e) {
                    e.printStackTrace();
                    accessToken = null;
                }
                // Only result "00" counts as success and saves the token under this mobile's token
                // key; any other result, or a response that failed before result was read, reports
                // message, which may be null.
                if ("00".equals(result)) {
                    LklPreferences.getInstance().setString(String.format(CreditRequestFactory2.tokenKeyFormat, mobile), accessToken);
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else if (listener != null) {
                    listener.onFailure(message);
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
                super.onFailure(request, e);
                // Transport failures pass the exception message straight through.
                listener.onFailure(e.getMessage());
            }
        });
    }

    public static void queryMail(Context context, final QryMailListener listener) {
        BusinessRequest request = CreditRequestFactory2.buildQryEmailRequest(context);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                String email;
                super.onSuccess(request);
                String response = (String) request.getResponse().getData();
                try {
                    // optString yields "" for a missing key, and a parse failure sets null; both
                    // end in onNoEmail rather than onFailure.
                    email = new JSONObject(response).optString("email");
                } catch (Exception e) {
                    e.printStackTrace();
                    email = null;
                }
                if (StringUtil.isEmpty(email)) {
                    listener.onNoEmail();
                } else {
                    listener.onSuccess(email);
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
                super.onFailure(request, e);
                listener.onFailure(e.getMessage());
            }
        });
        request.execute();
    }

    /**
     * Caches two values per mobile from the profile: the auth flag, true only when userFlag is
     * "2", and customerName as the real name.
     */
    public static void queryCustomerInfo(Context context, final LoginListener listener) {
        BusinessRequest request = CreditRequestFactory2.buildQueryUserInfoRequest(context);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                String response = (String) request.getResponse().getData();
                String mobilePhone = null;
                String customerName = null;
                String userFlag = null;
                try {
                    // Absent keys fall back to "", storing false and an empty name; if the
                    // response is not JSON all three stay null, so false and a null name are
                    // stored under keys formatted from a null mobile.
                    JSONObject object = new JSONObject(response);
                    mobilePhone = object.optString("mobilePhone", "");
                    userFlag = object.optString("userFlag", "");
                    customerName = object.optString("customerName", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LklPreferences.getInstance().setBoolean(String.format(CreditUser.authKeyFormat, mobilePhone), "2".equals(userFlag));
                LklPreferences.getInstance().setString(String.format(CreditUser.realNameKeyFormat, mobilePhone), customerName);
                if (listener != null) {
                    // The whole response is passed on whether or not the fields were found.
                    listener.onSuccess(response);
                }
            }

            @Override
            public final void onFailure(HttpRequest request, BaseException e) {
                super.onFailure(request, e);
                listener.onFailure(e.getMessage());
            }
        });
        request.execute();
    }

    /**
     * Outcome callbacks for queryCreditUser; each completed request calls exactly one of them when
     * a listener is given.
     */
    public interface QueryListener {
        void onSuccess();

        void onFailure();

        void onNotLoggedIn();

        void onNotAuthorized();
    }

    /**
     * Used by updateUserInfo and sendUpdateSms; onFailure gets the raw exception message, which
     * can be null.
     */
    public interface CreditBaseListener {
        void onSuccess();

        void onFailure(String message);

        void onSessionExpired();
    }

    /**
     * Used by loginCredit and queryCustomerInfo; onSuccess receives the unparsed response string.
     */
    public interface LoginListener {
        void onSuccess(String response);

        void onFailure(String message);
    }

    /**
     * Used by queryMail; onNoEmail covers both a missing address and an unparsable response.
     */
    public interface QryMailListener {
        void onSuccess(String email);

        void onNoEmail();

        void onFailure(String message);
    }
}
