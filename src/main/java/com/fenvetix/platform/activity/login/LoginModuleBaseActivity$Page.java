package com.fenvetix.platform.activity.login;

/**
 * The steps of the login module screens, with their step number (1 mobile, 2 SMS code, 3 password,
 * 4 ID card).
 */
public enum LoginModuleBaseActivity$Page {
    StepInputMobile(1), StepInputSmsCode(2), StepSetPwd(3), StepVerifyIDCard(4);

    private final int step;

    LoginModuleBaseActivity$Page(int step) {
        this.step = step;
    }

    public final int getStep() {
        return step;
    }
}
