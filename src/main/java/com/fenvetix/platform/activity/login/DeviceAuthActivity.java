/*
 * Verifies the current device for a user by SMS code. initContent reads the phone number from the
 * launching intent and shows a hint built from its last four characters. Submitting the SMS-code
 * step first verifies the code with the server, and only when that succeeds sends a second request
 * carrying the device id, the same code and the device model. When the second request succeeds,
 * the session user is flagged as device-authorised and saved, and the activity returns RESULT_OK
 * and finishes. The countdown starts on the step's Next action and after each successful resend,
 * and is stopped in onDestroy.
 */
package com.fenvetix.platform.activity.login;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.login.LoginRequestFactory;

public class DeviceAuthActivity extends LoginModuleBaseActivity implements
        LoginModuleBaseActivity.OnListener {
    /**
     * Taken from the "mobile" intent extra; set to an empty string when the extra is missing or
     * shorter than four characters, so the requests below never receive null.
     */
    private String mobile;

    @Override
    protected final boolean shouldCheckGesture() {
        return false;
    }

    @Override
    protected final void switchStep(LoginModuleBaseActivity.Page page, LoginModuleBaseActivity.Action event) {
        // Only the Next action on the SMS-code page starts the countdown; every other page/action
        // pair is ignored here.
        if (page == LoginModuleBaseActivity.Page.StepInputSmsCode && event == LoginModuleBaseActivity.Action.Next) {
            startSmsCountdown();
        }
    }

    @Override
    protected final LoginModuleBaseActivity.Type getActivityType() {

        return LoginModuleBaseActivity.Type.DeviceAuth;
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {

        super.initContent(savedInstanceState);
        // Registering this activity as the listener is what routes the base class's step and
        // resend events to onStepAction and onResendSms.
        setOnListener(this);

        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");

        if (StringUtil.isNotEmpty(mobile) && mobile.length() >= 4) {
            // Keeps the last four characters, e.g. "5551234" gives "1234", which is substituted
            // into the hint format string.
            String suffix = mobile.substring(mobile.length() - 4);
            String hint = getString(R.string.plat_phone_no_get_sms_code);
            hint = String.format(hint, suffix);
            setSmsCode(hint);
        } else {
            mobile = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started by switchStep or onResendSms.
        stopSmsCountdown();
    }

    @Override
    public final void onStepAction(LoginModuleBaseActivity.Page page) {
        if (page == LoginModuleBaseActivity.Page.StepInputSmsCode) {
            // Nothing is sent unless checkSmsCode passes.
            if (checkSmsCode()) {
                BusinessRequest request = CommonRequestFactory.verifySmsCode(
                        this, mobile, getSmsCode(), "0", "228102");
                request.setShowProgress(true);
                request.setRequestEvents(new IHttpRequestEvents() {
                    @Override
                    public final void onSuccess(HttpRequest request) {
                        super.onSuccess(request);

                        // The device request is built only inside the verification success
                        // callback, so both calls run in strict order; getSmsCode is read again at
                        // this point.
                        BusinessRequest request0 = LoginRequestFactory
                                .createDeviceAuthRequest(DeviceAuthActivity.this,
                                        DeviceUtil
                                                .getDeviceId(DeviceAuthActivity.this),
                                        getSmsCode(),
                                        DeviceUtil.getDeviceModel());
                        request0.setShowProgress(true);
                        request0.setRequestEvents(new IHttpRequestEvents() {
                            @Override
                            public final void onSuccess(HttpRequest request) {
                                super.onSuccess(request);
                                // The flag is set on the shared session user and persisted before
                                // RESULT_OK is returned, so the caller sees the updated user.
                                User user = ApplicationEx.getInstance().getSession().getUser();
                                user.setDeviceFlag(true);
                                user.save();
                                setResult(RESULT_OK);
                                finish();

                            }
                        });
                        request0.execute();
                    }
                });
                request.execute();
            }
        }
    }

    @Override
    public final void onResendSms() {
        BusinessRequest request = CommonRequestFactory.getSmsCode(this, mobile,
                "0", "228102");
        request.setShowProgress(true);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                // The countdown restarts only after the resend request succeeds.
                startSmsCountdown();
            }
        });
        request.execute();
    }
}
