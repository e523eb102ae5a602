/*
 * Base screen for the multi-step account flows, register, forgot password and device auth, which
 * share one layout holding a mobile input, SMS code box, password view and ID card field.
 * Subclasses supply getActivityType and switchStep and register an OnListener. The base shows one
 * step's views at a time, tracks currentPage, and forwards next and resend clicks with the current
 * page to the listener. Back navigation is handled here: it walks one step back or finishes, and
 * DeviceAuth, which starts on the SMS step, always finishes.
 */
package com.fenvetix.platform.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetix.library.util.RuleUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.common.NextStepTextWatcherControl;
import com.fenvetix.ui.component.CountdownInputBoxView;
import com.fenvetix.ui.component.NavigationBar.NavigationBarItem;

import java.util.HashMap;

/**
 * 注册模块基类页面.
 * <p/>
 * <p>
 * 注册模块包括多步骤, 1.手机号填写,2.短信验证码 3. 输入密码
 */
public abstract class LoginModuleBaseActivity extends BaseActionBarActivity {
    /**
     * Called from initContent through initViews and initStep, so it must give its answer before
     * any subclass state that is set up later.
     */
    protected abstract Type getActivityType();

    /**
     * Called after the base has switched the visible views, with the page now shown and whether
     * the move was forward or back.
     */
    protected abstract void switchStep(Page page, Action stepAction);

    /**
     * Decides what back does and is the page passed to onStepAction; the base itself sets it only
     * in initStep and backFromStep.
     */
    private Page currentPage = Page.StepInputMobile;

    private InputMobileNumView mobileInput;
    private CountdownInputBoxView smsCodeInput;
    private ResetPasswordView passwordView;
    private EditText idCardEdit;
    private Button nextButton;
    private int padding;

    /**
     * Until a listener is set, onViewClick returns early, so the agreement link, next and resend
     * all do nothing.
     */
    protected final void setOnListener(OnListener listener) {
        this.listener = listener;
    }

    private OnListener listener;

    @Override
    protected final boolean needLogin() {
        return false;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.plat_activity_register_main);
        initViews();

        reportPageStatistic();
        initStep();
    }


    private void initViews() {
        padding = Dimension.dipToPx(10, this);

        mobileInput = (InputMobileNumView) this.findViewById(R.id.id_inputMobileView);
        smsCodeInput = (CountdownInputBoxView) this.findViewById(R.id.plat_activity_input_verifycode_linear);
        passwordView = (ResetPasswordView) this.findViewById(R.id.plat_activity_reset_new_password_linear);
        idCardEdit = (EditText) this.findViewById(R.id.id_input_ID_card_edit);
        // The ID card field takes at most 18 characters.
        idCardEdit.setFilters(RuleUtil.lengthFilters(18));
        nextButton = (Button) this.findViewById(R.id.id_common_guide_button);

        if (getActivityType() == Type.Register) { // 注册
            navigationBar.setTitle(R.string.plat_register);
            SpannableString spanString = new SpannableString(
                    this.getString(R.string.plat_service_agreement_prompt));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(this.getResources()
                    .getColor(R.color.blue_006BB1));
            // The color span runs from index 2 to the end, so the first two characters of the
            // agreement prompt keep the default color and the rest turn blue.
            spanString.setSpan(colorSpan, 2, spanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mobileInput.setAgreementText(spanString, this);
            mobileInput.showAgreement();
            passwordView.setPasswordHint(R.string.plat_please_input_login_password);
            passwordView.setConfirmPasswordHint(R.string.plat_please_again_input_login_password);

        } else if (getActivityType() == Type.ForgetPassword) { // 找回密码
            navigationBar.setTitle(R.string.plat_forget_password);
            mobileInput.showCodeInput();
            passwordView.setPasswordHint(R.string.plat_please_input_new_login_password);
            passwordView.setConfirmPasswordHint(R.string.plat_please_again_input_login_password);
        }

        // Each NextStepTextWatcherControl ties minimum field lengths to the one shared next
        // button: mobile 13, plus code 4 for forgot password; SMS code 6; password and confirm 6
        // each.
        HashMap<View, Integer> step1Map = new HashMap();
        step1Map.put(mobileInput.getMobileEdit(), 13);
        if (getActivityType() == Type.ForgetPassword) { // 找回密码
            step1Map.put(mobileInput.getCodeEdit(), 4);
        }
        new NextStepTextWatcherControl(step1Map, nextButton);

        HashMap<View, Integer> step2Map = new HashMap();
        step2Map.put(smsCodeInput.getInputEdit(), 6);
        new NextStepTextWatcherControl(step2Map, nextButton);

        HashMap<View, Integer> step3Map = new HashMap();
        step3Map.put(passwordView.getPasswordEdit(), 6);
        step3Map.put(passwordView.getConfirmPasswordEdit(), 6);
        new NextStepTextWatcherControl(step3Map, nextButton);
        navigationBar.setBackgroundResource(R.drawable.plat_navgation_232539_bg);
    }


    /**
     * Routes clicks from the mobile view, the SMS view and the next button to onViewClick.
     */
    private void reportPageStatistic() {
        mobileInput.setOnViewClickListener(this);
        smsCodeInput.setOnViewClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void initStep() {
        // DeviceAuth skips the mobile step and opens directly on the SMS code step.
        if (getActivityType() == Type.DeviceAuth) {
            showSmsStep();
            switchStep(Page.StepInputSmsCode, Action.Next);
            currentPage = Page.StepInputSmsCode;
        } else {
            showMobileStep();
            switchStep(Page.StepInputMobile, Action.Next);
            currentPage = Page.StepInputMobile;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public final void onNavItemClick(NavigationBarItem type) {
        if (type == NavigationBarItem.back) {
            handleBack();
        }
    }

    /**
     * DeviceAuth always finishes here; the other flows go back one step from currentPage.
     */
    private void handleBack() {
        if (getActivityType() == Type.DeviceAuth) {
            finish();
        } else {
            if (currentPage == Page.StepInputMobile) {
                backFromStep(Page.StepInputMobile); // 输入手机号码
            } else if (currentPage == Page.StepInputSmsCode) {
                backFromStep(Page.StepInputSmsCode); // 输入验证码
            } else if (currentPage == Page.StepSetPwd) {
                backFromStep(Page.StepSetPwd); // 输入密码
            } else if (currentPage == Page.StepVerifyIDCard) {
                backFromStep(Page.StepVerifyIDCard); // 输入身份证号码
            }
        }
    }

    @Override
    protected void onViewClick(View clickView) {
        super.onViewClick(clickView);
        if (listener == null) {
            return;
        }
        if (mobileInput.getAgreementView() == clickView) {
            Intent intent = new Intent(this, ProtocalActivity.class);
            intent.putExtra("protocalKey", EProtocalType.SERVICE_PROTOCAL);
            startActivity(intent);
        } else if (nextButton == clickView) {
            // The listener gets the page being left and does its own checks before moving on.
            listener.onStepAction(currentPage);
        } else if (smsCodeInput.getResendButton() == clickView) {
            // Resend is passed on only while the SMS code step is shown.
            if (currentPage == Page.StepInputSmsCode) {
                listener.onResendSms();
            }
        }


    }

    private void backFromStep(Page page) {
        // Step 1 closes the screen, step 2 returns to the mobile step, and steps 3 and 4 both
        // return to the SMS step.
        switch (page.getStep()) {
            case 1: // 输入手机号码
                finish();
                break;
            case 2: // 输入验证码
                // Next is re-enabled when returning to a step whose fields were already filled in,
                // since text watchers react only to later edits.
                nextButton.setEnabled(true);
                showMobileStep();

                switchStep(Page.StepInputMobile, Action.Previous);
                currentPage = Page.StepInputMobile;
                break;
            case 3: // 输入密码
                showSmsStep();
                switchStep(Page.StepInputSmsCode, Action.Previous);
                currentPage = Page.StepInputSmsCode;
                break;
            case 4: // 输入身份证号码
                nextButton.setEnabled(true);
                showSmsStep();
                switchStep(Page.StepInputSmsCode, Action.Previous);
                currentPage = Page.StepInputSmsCode;
                break;
        }
    }

    /**
     * 输入手机
     */
    private void showMobileStep() {
        mobileInput.setVisibility(View.VISIBLE);
        idCardEdit.setVisibility(View.GONE);
        smsCodeInput.setVisibility(View.GONE);
        passwordView.setVisibility(View.GONE);
        // Titles, button text and statistic events differ by flow; DeviceAuth gets none of them
        // because it never reaches this step through the base.
        if (getActivityType() == Type.Register) {
            navigationBar.setTitle(getString(R.string.plat_register));
            nextButton.setText(R.string.plat_get_sms_code);
            StatisticManager.getInstance();
            StatisticManager.onEvent(StatisticManager.EVENT_CATEGORY, "Login-1", "", "");

        } else if (getActivityType() == Type.ForgetPassword) {
            navigationBar.setTitle(getString(R.string.plat_find_password));
            nextButton.setText(R.string.com_next);
            StatisticManager.getInstance();
            StatisticManager.onEvent(StatisticManager.EVENT_CATEGORY, "Login-5", "", "");
        }
    }

    private void showSmsStep() {
        smsCodeInput.setVisibility(View.VISIBLE);
        idCardEdit.setVisibility(View.GONE);
        mobileInput.setVisibility(View.GONE);
        passwordView.setVisibility(View.GONE);
        navigationBar.setTitle(getString(R.string.plat_input_verifycode));
        nextButton.setText(R.string.com_next);
    }

    /**
     * Used by subclasses, for instance to fill in a received code; it writes straight into the SMS
     * input box.
     */
    protected final void setSmsCode(String code) {
        smsCodeInput.setInputText(code);
    }


    protected final String getSmsCode() {
        return smsCodeInput.getInputText();
    }

    protected final void startSmsCountdown() {
        smsCodeInput.startCountdown();
    }

    protected final void stopSmsCountdown() {
        smsCodeInput.stopCountdown();
    }

    /**
     * Rejects an empty code with one toast and any length other than 6 with another; "12345" gets
     * the error prompt and "123456" passes.
     */
    protected final boolean checkSmsCode() {
        String smsCode = getSmsCode();
        if (StringUtil.isEmpty(smsCode)) {
            ToastUtil.show(this, R.string.plat_input_SMS_verifyCode);
            return false;
        } else if (smsCode.length() != 6) {
            ToastUtil.show(this, R.string.plat_input_SMS_verifyCode_error_prompt);
            return false;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Whether a step switch moved forward or back.
     */
    public enum Action {
        Next, Previous
    }

    public interface OnListener {
        void onStepAction(Page page);

        void onResendSms();
    }

    /**
     * The steps of the login module screens, with their step number (1 mobile, 2 SMS code, 3 password,
     * 4 ID card).
     */
    public enum Page {
        /**
         * The step numbers are what backFromStep switches on, so they must stay 1 to 4 as listed.
         */
        StepInputMobile(1), StepInputSmsCode(2), StepSetPwd(3), StepVerifyIDCard(4);

        private final int step;

        Page(int step) {
            this.step = step;
        }

        public final int getStep() {
            return step;
        }
    }

    /**
     * The flows the login module screens run.
     */
    public enum Type {
        Register, ForgetPassword, DeviceAuth
    }
}
