/*
 * Started service that runs two tasks on each start. One fetches the transport and banking
 * description words into preferences. The other checks the user's credit login, signing in with
 * the session's stored credentials when the check reports not logged in. Each task sets its own
 * flag when done, and stopIfDone stops the service once both are true, so completion order does
 * not matter.
 */
package com.fenvetix.cardwatch.activity.home;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.zhengxin.CreditHelper;

import org.json.JSONObject;

/**
 * 类的用途 : 首页service，处理卡宝典以及征信登陆
 */
public class HomeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fetchWords();
        queryCredit();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取卡宝典词语
     */
    private void fetchWords() {
        BusinessRequest request = CommonRequestFactory.getCardWord(this);
        request.setRequestEvents(new IHttpRequestEvents() {

            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                JSONObject cardword = (JSONObject) request.getResponse().getData();
                // With no data the words are not stored and wordsLoaded stays false, so this path
                // never lets the service stop itself.
                if (cardword != null) {
                    String transword = cardword.optString("transportDes");
                    String bankword = cardword.optString("bankingDes");
                    Log.e("transWord", "onSuccess: " + transword);
                    Log.e("bankWord", "onSuccess: " + bankword);
                    LklPreferences.getInstance().setString("transword", transword);
                    LklPreferences.getInstance().setString("bankword", bankword);
                    wordsLoaded = true;
                    stopIfDone();
                }
            }

            /**
             * 卡宝典词语请求失败的回调
             * @param request {@link com.fenvetix.core.http.HttpRequest}
             * @param exception {@link BaseException}
             */
            @Override
            public final void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);
                // Both keys are overwritten with empty strings, so readers see empty words rather
                // than ones from an earlier run, and the task still counts as finished.
                LklPreferences.getInstance().setString("transword", "");
                LklPreferences.getInstance().setString("bankword", "");
                wordsLoaded = true;
                stopIfDone();
            }
        });
        request.execute();
    }

    /**
     * Completion flags for the two tasks; they are set but never cleared, and only stopIfDone
     * reads them.
     */
    boolean wordsLoaded = false;
    boolean creditChecked = false;

    /**
     * Called from each completion callback; whichever task finishes second triggers stopSelf.
     */
    final void stopIfDone() {
        if (creditChecked && wordsLoaded)
            stopSelf();
    }

    /**
     * 征信查询
     */
    public final void queryCredit() {
        // Success, failure and not-authorized each end the check at once; only the not-logged-in
        // result first attempts a login.
        CreditHelper.queryCreditUser(this, ApplicationEx.getInstance().getSession().getUser().getLoginName(), new CreditHelper.QueryListener() {
            @Override
            public final void onSuccess() {
                creditChecked = true;
                stopIfDone();
            }

            @Override
            public final void onFailure() {
                creditChecked = true;
                stopIfDone();
            }

            @Override
            public final void onNotAuthorized() {
                creditChecked = true;
                stopIfDone();
            }

            // The login uses the login name and password of the current session's user, and either
            // outcome ends the check.
            @Override
            public final void onNotLoggedIn() {
                //登录
                CreditHelper.loginCredit(HomeService.this, ApplicationEx.getInstance().getSession().getUser().getLoginName(), ApplicationEx.getInstance().getSession().getUser().getPassword(), new CreditHelper.LoginListener() {
                    @Override
                    public final void onSuccess(String string) {
                        creditChecked = true;
                        stopIfDone();
                    }

                    @Override
                    public final void onFailure(String errorCode) {
                        // A failed login also counts as the check being done.
                        creditChecked = true;
                        stopIfDone();
                    }
                });
            }

        });
    }

}
